package com.safedk.android.utils;

import android.util.Log;

/**
 * Stand-in for SafeDK's logger, which its build plugin injects (not served here).
 */
public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
