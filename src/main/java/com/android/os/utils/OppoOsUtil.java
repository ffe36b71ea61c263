/*
 * Reports notch facts for ColorOS devices: presence from a declared system feature, size from a
 * build property parsed into width and height, and a switch that is always off. Any parse failure
 * falls back to {0, 0}.
 */
package com.android.os.utils;

import android.content.Context;
import android.util.Log;

class OppoOsUtil {
    private static String LogTag = "oppoOsUtils";

    /**
     * ColorOS publishes no notch switch: hiding the notch is a per-app choice it does not expose.
     */
    static boolean isNotchSwitchOpen(Context aContext) {
        return false;
    }

    static boolean hasNotchInScreen(Context aContext) {
        // Only the feature declaration counts here; the heteromorphism property is read only for
        // the size.
        return aContext.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * The notch corners come as "left,top:right,bottom", e.g. "378,0:702,80" gives {324, 80}.
     */
    static int[] getNotchSize(Context aContext) {
        int[] ret = new int[]{0, 0};
        try {
            // A missing or malformed property leaves fewer than four numeric parts, so the
            // indexing or parsing below throws and the catch keeps {0, 0}.
            String[] corners = Rom.getProp("ro.oppo.screen.heteromorphism").split("[,:]");
            // Width is right minus left and height is bottom minus top of the two corners.
            ret = new int[]{Integer.parseInt(corners[2]) - Integer.parseInt(corners[0]), Integer.parseInt(corners[3]) - Integer.parseInt(corners[1])};
            Log.i(LogTag, "NotchSize " + ret[0] + " " + ret[1]);
        } catch (Exception e) {
            Log.e(LogTag, "error getNotchSize Exception:" + e.getMessage());
        }
        return ret;
    }
}
