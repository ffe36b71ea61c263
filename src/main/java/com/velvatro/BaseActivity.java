/*
 * Main activity that prepares native support and shared state before the superclass starts, covers
 * the window with a splash image and forwards platform events to PlatformHelper. The static
 * current points at the latest instance and is what showSplash builds on, so it is set before the
 * splash is shown. The splash stays until onEnterGame, which removes it, notifies PlatformHelper
 * and starts the push service, passing a non-empty device token on through UnityMessage.
 */
package com.velvatro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.getkeepsafe.relinker.ReLinker;
import com.velvatro.RGInerface.RGCallBackFunction;
import com.velvatro.app.main.R;
import com.velvatro.fm_mono.FMMonoBaseActivity;
import com.velvatro.helper.AdHelper;
import com.velvatro.helper.PushHelper;
import com.velvatro.util.PlatformHelper;
import com.velvatro.util.RGNativeHelper;
import com.velvatro.util.UnityMessage;

public class BaseActivity extends FMMonoBaseActivity {

    private static final String SHARE_CACHE_NAME = "RG_COMMON_CACHE";

    /**
     * Private-mode preferences file RG_COMMON_CACHE, opened again on each onCreate.
     */
    public SharedPreferences localCache;

    private static ImageView sSplashBgImageView = null;
    /**
     * Latest created instance; the static splash helpers use it as their context and parent
     * window.
     */
    public static BaseActivity current = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loads the native_helper library before any other setup in this method runs.
        ReLinker.loadLibrary(this.getApplicationContext(), "native_helper");

        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        current = this;
        // Must follow the assignment of current, which the splash code below also relies on.
        localCache = this.getSharedPreferences(SHARE_CACHE_NAME, Context.MODE_PRIVATE);

        // The asset manager is handed over before super.onCreate, so it is already in place while
        // the superclass sets up.
        RGNativeHelper.SetAssetManager(this, getAssets());
        super.onCreate(savedInstanceState);

        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // addContentView layers the full-screen splash over whatever content the window already
        // holds, with a black background around the centred image.
        current.showSplash();
        PlatformHelper.getInstance().initPlatformApi();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        PlatformHelper.getInstance().handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        PlatformHelper.getInstance().handleResume();
    }



    private static void showSplash() {
        sSplashBgImageView = new ImageView(current);
        sSplashBgImageView.setBackgroundColor(Color.BLACK);
        sSplashBgImageView.setImageResource(R.drawable.splash);
        sSplashBgImageView.setScaleType(ImageView.ScaleType.CENTER);
        current.addContentView(sSplashBgImageView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
    }

    /**
     * The static reference is cleared only once the view has been removed from its parent, so
     * later calls do nothing.
     */
    public static void hideSplash() {
        if (sSplashBgImageView != null) {
            sSplashBgImageView.setVisibility(View.GONE);

            ViewGroup parent = (ViewGroup) sSplashBgImageView.getParent();
            if (parent != null) {
                parent.removeView(sSplashBgImageView);
                sSplashBgImageView = null;
            }
        }
    }

    public void onEnterGame() {
        hideSplash();

        PlatformHelper.getInstance().handleEnterGame();

        PushHelper.getInstance().initPushService(this, new RGCallBackFunction(){
            @Override
            public void onComplete(Object... aParams) {
                // Only a non-null, non-empty string in the first parameter is sent as
                // NotificationInitComplete; the cancel and error callbacks do nothing.
                if (aParams.length > 0) {
                    String deviceToken = (String)aParams[0];
                    if (deviceToken != null && !deviceToken.isEmpty()) {
                        UnityMessage.send("NotificationInitComplete", deviceToken);
                    }
                }
            }

            @Override
            public void onCancel(Object... aParams) {

            }

            @Override
            public void onError(Object... aParams) {

            }
            });
    }

    public void onReadyToLogin(boolean isNew)
    {
        AdHelper.getInstance().onReadyToLogin(isNew);
    }
}
