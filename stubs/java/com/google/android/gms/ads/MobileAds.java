package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here), with only what AdHelper calls.
 */
public class MobileAds {
    /**
     * Only logs, whereas AdMob starts its SDK here.
     */
    public static void initialize(Context context) {
        Log.i("MobileAds", "initialized for " + context.getPackageName());
    }
}
