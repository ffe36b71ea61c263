/*
 * Answers three notch questions for Flyme devices: whether the user hides the fringe, whether the
 * device has one, and its size in pixels. Each answer comes from a different source: a global
 * setting, a static field of a ROM class found by reflection, and two framework dimensions. Every
 * failure is logged and becomes false or {0, 0}, so callers can use these methods on any device
 * without a guard.
 */
package com.android.os.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;

class MeizuOsUtil {
    private static String LogTag = "meizuOsUtils";
    // 1 when the user hides the fringe
    public static final String FRINGE_HIDE = "mz_fringe_hide";

    static boolean isNotchSwitchOpen(Context aContext) {
        // A setting that was never written reads as 0, so the switch counts as open only when the
        // ROM stored exactly 1.
        int result = Settings.Global.getInt(aContext.getContentResolver(), FRINGE_HIDE, 0);
        Log.d(LogTag, "switch val" + result);
        return result == 1;
    }

    static boolean hasNotchInScreen(Context aContext) {
        boolean ret = false;
        try {
            // The class is loaded by name from the app's class loader, so on a device without it
            // the load throws and the catch leaves false.
            Class<?> flymeFeature = aContext.getClassLoader().loadClass("flyme.config.FlymeFeature");
            // getBoolean(null) reads a static field; a field that is missing or not boolean also
            // ends in the catch.
            ret = flymeFeature.getDeclaredField("IS_FRINGE_DEVICE").getBoolean(null);
        } catch (Exception e) {
            Log.e(LogTag, "error hasNotchInScreen Exception:" + e);
        }
        return ret;
    }

    /**
     * {width, height} from Flyme's fringe_width and fringe_height dimensions; {0, 0} when the ROM
     * has none.
     */
    static int[] getNotchSize(Context aContext, Window window) {
        int[] ret = new int[]{0, 0};
        try {
            // getIdentifier returns 0 when the ROM defines no such dimension,
            // getDimensionPixelSize(0) then throws, and the catch keeps {0, 0}.
            int widthId = aContext.getResources().getIdentifier("fringe_width", "dimen", "android");
            int heightId = aContext.getResources().getIdentifier("fringe_height", "dimen", "android");
            ret = new int[]{aContext.getResources().getDimensionPixelSize(widthId), aContext.getResources().getDimensionPixelSize(heightId)};
        } catch (Exception e) {
            Log.e(LogTag, "error getNotchSize Exception:" + e.getMessage());
        }
        return ret;
    }
}
