/*
 * Answers notch questions for vivo devices. Presence comes from the ROM's FtFeature class, called
 * by reflection; size is a fixed dp box scaled by screen density; the switch is always off.
 * getNotchSize checks presence first, so a device without the feature, or one where reflection
 * fails, gets {0, 0}.
 */
package com.android.os.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

class VivoOsUtil {
    private static String LogTag = "vivoOsUtils";
    // FtFeature flag of a notch
    private static final int VIVO_NOTCH = 0x00000020;

    /**
     * Funtouch OS publishes no notch switch: hiding the notch is a per-app choice it does not
     * expose.
     */
    static boolean isNotchSwitchOpen(Context aContext) {
        return false;
    }

    static boolean hasNotchInScreen(Context aContext) {
        boolean ret = false;
        try {
            Class<?> ftFeature = aContext.getClassLoader().loadClass("android.util.FtFeature");
            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
            // isFeatureSupport is static, so the receiver passed to invoke is not used; a failed
            // lookup or call leaves false.
            ret = (Boolean) isFeatureSupport.invoke(ftFeature, VIVO_NOTCH);
        } catch (Exception e) {
            Log.e(LogTag, "error hasNotchInScreen Exception:" + e);
        }
        return ret;
    }

    /**
     * vivo's notch is 100dp wide and 27dp high.
     */
    static int[] getNotchSize(Context aContext) {
        if (!hasNotchInScreen(aContext)) {
            return new int[]{0, 0};
        }
        float density = aContext.getResources().getDisplayMetrics().density;
        // Each side is Math.round of dp times density: density 3.0 gives {300, 81}, and density
        // 2.75 gives {275, 74}.
        return new int[]{Math.round(100 * density), Math.round(27 * density)};
    }
}
