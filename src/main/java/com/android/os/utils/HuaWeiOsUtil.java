/*
 * Answers notch questions for the HuaWei ROM type. The switch state comes from a secure system
 * setting. Notch presence and size come from a class loaded by name through the context's class
 * loader and called by reflection. Reflection failures are logged and turned into the default
 * result instead of being thrown to the caller.
 */
package com.android.os.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

class HuaWeiOsUtil {
    private static String LogTag = "huaWeiOsUtils";
    //标识符，是否开启了显示刘海，0、1
    //0 - 关闭
    //1 - 开启
    public static final String DISPLAY_NOTCH_STATUS = "display_notch_status";

    static boolean isNotchSwitchOpen(Context aContext){
        // 通过Settings.Secure获取显示刘海的标识符
        int result = Settings.Secure.getInt(aContext.getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
        Log.d(LogTag, "switch val" + result);
        // A missing setting defaults to 0, so an unset switch reads as off, and any value other
        // than 1 is also off.
        return result == 1;
    }

    static boolean hasNotchInScreen(Context aContext) {
        boolean ret = false;
        try {

            ClassLoader cl = aContext.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method  get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The looked-up method is called as a static method, so the class object passed as
            // receiver is not used.
            Object res = get.invoke(HwNotchSizeUtil);
            Log.i(LogTag, "obj : " + res);
            // Compares the result's string form case-insensitively, so a Boolean true and the
            // string "true" both count; null counts as false.
            ret = res != null && res.toString().toUpperCase().equals("TRUE");
            Log.i(LogTag, "ret : " + ret);
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "error hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag, "error hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag, "error hasNotchInScreen Exception:" + e.getMessage());
        } finally {
            // Returning from finally makes every path, including each caught exception, return
            // ret, which stays false unless the reflective call finished.
            return ret;
        }
    }

    static int[] getNotchSize(Context aContext){
        // {0, 0} is what callers get when the class or method cannot be found.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = aContext.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
            Log.i(LogTag,"NotchSize " + ret[0] + " " + ret[1]);
        } catch (ClassNotFoundException e) {
            Log.e(LogTag,"error getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag,"error getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag,"error getNotchSize Exception:"+e.getMessage());
        } finally {
            return ret;
        }
    }
}
