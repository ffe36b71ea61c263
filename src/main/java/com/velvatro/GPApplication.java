/*
 * Application class that installs MultiDex as soon as the base context is attached. On creation it
 * runs a DexBridge hook first, then the superclass onCreate, then crash reporting setup.
 */
package com.velvatro;

import android.content.Context;
import android.support.multidex.MultiDex;

import androidx.multidex.MultiDexApplication;

import com.velvatro.helper.DistributionHelper;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.tencent.bugly.crashreport.CrashReport;

public class GPApplication extends MultiDexApplication {
    // Original onCreate body, invoked after the SafeDK hooks
    public static void safedk_GPApplication_onCreate(GPApplication aApplication) {
        aApplication.super$onCreate();
        // Crash reporting starts with the id from DistributionHelper.BuglyAppId and with the debug
        // flag set to false.
        CrashReport.initCrashReport(aApplication.getApplicationContext(), DistributionHelper.BuglyAppId, false);
    }

    @Override
    protected void attachBaseContext(Context aBase) {
        super.attachBaseContext(aBase);
        // Installed right after the base context is attached, so classes in secondary dex files
        // can load before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/velvatro/GPApplication;->onCreate()V");
        // The hook runs before the superclass onCreate, which is called inside the static wrapper.
        DexBridge.appClassOnCreateBefore(this);
        safedk_GPApplication_onCreate(this);
    }

    // Gives the static wrapper access to the superclass onCreate
    private void super$onCreate() {
        super.onCreate();
    }
}
