package com.google.android.gms.ads.rewarded;

/**
 * Part of the AdMob stand-in.
 */
public interface RewardItem {
    int getAmount();

    String getType();
}
