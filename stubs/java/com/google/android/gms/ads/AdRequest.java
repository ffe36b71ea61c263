package com.google.android.gms.ads;

/**
 * Part of the AdMob stand-in.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
