/*
 * Declares a JNI entry point that hands a Context and an AssetManager to native code.
 */
package com.velvatro.util;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * Calls into the native library native_helper, which BaseActivity loads before any call here.
 */
public class RGNativeHelper {
    public static native void SetAssetManager(Context context, AssetManager assetManager);
}
