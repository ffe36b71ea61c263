/*
 * Detects the vendor ROM by reading build properties through the hidden SystemProperties class,
 * which is reached by reflection. Most checks treat any non-empty property as proof. Flyme is
 * detected by a word in the display id and Samsung by the manufacturer. The notch utilities share
 * getProp, and because it returns "" on failure, every check answers false instead of throwing.
 */
package com.android.os.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Tells the vendor ROM from the build properties that each vendor publishes.
 */
class Rom {
    private static String LogTag = "Rom";

    /**
     * Reads a system property through reflection; "" when it is unset or cannot be read.
     */
    static String getProp(String key) {
        try {
            // SystemProperties is not in the public SDK, so it is found by name, and its static
            // get(String) is invoked with a null receiver.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            // Any reflection failure, such as the class or method being unavailable, lands here,
            // and the "" returned makes the isX checks read the property as absent.
            Log.e(LogTag, "error getProp " + key + " Exception:" + e.getMessage());
            return "";
        }
    }

    static boolean isEmui() {
        return !TextUtils.isEmpty(getProp("ro.build.version.emui"));
    }

    static boolean isMiui() {
        return !TextUtils.isEmpty(getProp("ro.miui.ui.version.name"));
    }

    static boolean isOppo() {
        return !TextUtils.isEmpty(getProp("ro.build.version.opporom"));
    }

    static boolean isVivo() {
        return !TextUtils.isEmpty(getProp("ro.vivo.os.version"));
    }

    static boolean isFlyme() {
        // This is a case-insensitive substring match: a display id such as "Flyme OS" contains
        // flyme once lowercased, and any other id gives false.
        return getProp("ro.build.display.id").toLowerCase().contains("flyme");
    }

    static boolean isSamsung() {
        // Uses the manufacturer instead of a property, so every Samsung device matches whatever
        // its ROM.
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
