/*
 * Answers notch questions for Samsung devices from framework data rather than vendor classes.
 * Presence comes from the cutout config string the framework declares, and size from the
 * DisplayCutout that the window's insets report. The size needs a window attached to the screen,
 * because root insets exist only then; before that the call fails and yields {0, 0}. The switch is
 * always reported as off.
 */
package com.android.os.utils;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Window;

class SamsungOsUtil {
    private static String LogTag = "samsungOsUtils";

    /**
     * One UI publishes no notch switch: hiding the cutout is a per-app choice it does not expose.
     */
    static boolean isNotchSwitchOpen(Context aContext) {
        return false;
    }

    /**
     * A device with a cutout declares its shape in config_mainBuiltInDisplayCutout.
     */
    static boolean hasNotchInScreen(Context aContext, Window window) {
        boolean ret = false;
        try {
            // getIdentifier returns 0 when the framework has no such string, and the id > 0 test
            // turns that into false without calling getString.
            int id = aContext.getResources().getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            ret = id > 0 && !TextUtils.isEmpty(aContext.getResources().getString(id));
        } catch (Exception e) {
            Log.e(LogTag, "error hasNotchInScreen Exception:" + e.getMessage());
        }
        return ret;
    }

    /**
     * {width, height} of the window's first cutout.
     */
    static int[] getNotchSize(Context aContext, Window window) {
        int[] ret = new int[]{0, 0};
        try {
            // getRootWindowInsets is null until the decor view is attached, and getDisplayCutout
            // is null when there is no cutout; either null throws here and the catch returns {0,
            // 0}.
            DisplayCutout cutout = window.getDecorView().getRootWindowInsets().getDisplayCutout();
            // Only the first bounding rect is measured, so any other cutouts are ignored; an empty
            // list throws into the catch.
            Rect rect = cutout.getBoundingRects().get(0);
            ret = new int[]{rect.width(), rect.height()};
        } catch (Exception e) {
            Log.e(LogTag, "error getNotchSize Exception:" + e.getMessage());
        }
        return ret;
    }
}
