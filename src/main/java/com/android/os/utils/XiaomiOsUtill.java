/*
 * Answers notch questions for MIUI devices from three sources: the force_black global setting for
 * the user's hide switch, the ro.miui.notch build property for presence, and the framework's notch
 * dimensions for size in pixels. Nothing is thrown to the caller; missing data reads as off,
 * absent or {0, 0}.
 */
package com.android.os.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

class XiaomiOsUtill {
    private static String LogTag = "xiaomiOsUtils";
    // 1 when the user hides the notch behind a black bar
    public static final String FORCE_BLACK = "force_black";

    static boolean isNotchSwitchOpen(Context aContext) {
        // The default of 0 covers devices that never wrote the setting, so only a stored 1 counts
        // as hidden.
        int result = Settings.Global.getInt(aContext.getContentResolver(), FORCE_BLACK, 0);
        Log.d(LogTag, "switch val" + result);
        return result == 1;
    }

    static boolean hasNotchInScreen(Context aContext) {
        // This is a string comparison, so anything other than exactly "1", including an unset
        // property, means no notch.
        return "1".equals(Rom.getProp("ro.miui.notch"));
    }

    /**
     * {width, height} from the ROM's notch_width and notch_height dimensions; {0, 0} when the ROM
     * has none.
     */
    static int[] getNotchSize(Context aContext) {
        int[] ret = new int[]{0, 0};
        try {
            // A missing dimension gives id 0, getDimensionPixelSize(0) throws, and the catch keeps
            // {0, 0}.
            int widthId = aContext.getResources().getIdentifier("notch_width", "dimen", "android");
            int heightId = aContext.getResources().getIdentifier("notch_height", "dimen", "android");
            ret = new int[]{aContext.getResources().getDimensionPixelSize(widthId), aContext.getResources().getDimensionPixelSize(heightId)};
            Log.i(LogTag, "NotchSize " + ret[0] + " " + ret[1]);
        } catch (Exception e) {
            Log.e(LogTag, "error getNotchSize Exception:" + e.getMessage());
        }
        return ret;
    }
}
