package com.google.android.gms.ads;

/**
 * Part of the AdMob stand-in.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
