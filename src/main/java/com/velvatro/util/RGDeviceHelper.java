/*
 * Reads the device's Settings.Secure ANDROID_ID through the content resolver of
 * BaseActivity.current.
 */
package com.velvatro.util;

import android.provider.Settings;

import com.velvatro.BaseActivity;

public class RGDeviceHelper {
    public static String getAndroidId() {
        return Settings.Secure.getString(BaseActivity.current.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
