/*
 * Static bridge that Unity game code calls for platform services: ads, in-app payment, push
 * notifications, login and attribution helpers, device and memory facts, and analytics events.
 * Most methods pass straight through to the AdHelper, PayHelper, PushHelper or PlatformHelper
 * singletons. Results that arrive later through RGCallBackFunction are wrapped in JSON and sent
 * back to Unity with UnityMessage.send. Many methods use BaseActivity.current or
 * UnityPlayer.currentActivity, so an activity must be set before they are called. Static fields
 * hold per-process state: a cached country code, one-shot flags for the enter-game and
 * ready-to-login hooks, and a reused pid array for memory queries.
 */
package com.velvatro.util;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Debug;
import android.os.LocaleList;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.android.os.utils.AndroidOsUtil;
import com.appsflyer.AppsFlyerLib;
import com.velvatro.BaseActivity;
import com.velvatro.RGInerface.RGCallBackFunction;
import com.velvatro.helper.AdHelper;
import com.velvatro.helper.PayHelper;
import com.velvatro.helper.PushHelper;
import com.safedk.android.utils.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class RGAndroidUnityHelper {
    private static final String TAG = RGAndroidUnityHelper.class.getName();
    /**
     * Country code that getDeviceCountry caches after its first call. Once it is non-null it is
     * returned as is, even if it ended up as an empty string.
     */
    private static String _country;
    private static final String curtPlatForm = "android";
    /**
     * Read and set only inside the UI-thread runnable of callOnEnterGame, so
     * BaseActivity.onEnterGame runs at most once per process.
     */
    private static boolean hasCalledEnterGame = false;
    /**
     * True until the first callOnReadyToLogin runnable runs; only that first run passes isNew as
     * true.
     */
    private static boolean isFirstCallReadyLogin = true;
    /**
     * One-element pid array in the shape that ActivityManager.getProcessMemoryInfo takes. A value
     * of 0 means the pid has not been filled in yet; getCurrentMemory and getFullMemoryInfo share
     * it.
     */
    private static int[] _myMempid = new int[]{0};

    public RGAndroidUnityHelper() {
    }

    /**
     * Starts an ad view on the UI thread. When the ad helper completes with a non-empty string as
     * its first argument, Unity receives WatchAdVideoComplete with that string under "result". The
     * cancel and error callbacks send nothing, so Unity gets no reply in those cases.
     */
    public static void watchAdVideo() {
        BaseActivity.current.runOnUiThread(new Runnable() {
            public void run() {
                AdHelper.getInstance().doWatchAdMob(new RGCallBackFunction() {
                    public void onComplete(Object... objs) {
                        if (objs.length > 0) {
                            String json = (String) objs[0];
                            if (json != null && !json.isEmpty()) {
                                JSONObject jsonObject = new JSONObject();

                                try {
                                    jsonObject.putOpt("result", json);
                                } catch (Exception e) {
                                    Log.d("WatchAdVideo", "Exception");
                                }

                                UnityMessage.send("WatchAdVideoComplete", jsonObject.toString());
                            }

                        }
                    }

                    public void onCancel(Object... objs) {
                    }

                    public void onError(Object... objs) {
                    }
                });
            }
        });
    }

    /**
     * Sends a playback status to Unity as a string. For example, status 1 gives content {"s":"1"}
     * inside a SyncVideoState message.
     */
    public static void SyncVideoState(int status) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.putOpt("s", status + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        UnityMessage.send("SyncVideoState", jsonObject.toString());
    }

    /**
     * Has no return value and no callback here; it only triggers the lookup in PlatformHelper.
     */
    public static void getAFConversionData() {
        PlatformHelper.getInstance().getAppsflyerUserConversionDataStr();
    }

    public static void payWithProductId(int exchangeId, String outOrderNo, int rmbPrice, String productId, String receiverRoleId, String zoneServerId) {
        PayHelper.getInstance().PayWithProductId(exchangeId, outOrderNo, rmbPrice, productId, receiverRoleId, zoneServerId);
    }

    public static String getPriceTextByGoodsId(String goodsId) {
        return PayHelper.getInstance().getPriceTextByGoodsId(goodsId);
    }

    public static String getPriceNumberByGoodsId(String goodsId) {
        return PayHelper.getInstance().getPriceNumberByGoodsId(goodsId);
    }

    /**
     * String concatenation turns the numeric rate from PayHelper into its decimal text form.
     */
    public static String getStorePriceRate() {
        return PayHelper.getInstance().getPriceValRate() + "";
    }

    public static String getPricePos() {
        return PayHelper.getInstance().getPriceCodePos();
    }

    public static String getStoreCurrencySign() {
        return PayHelper.getInstance().getStoreCurrencySign();
    }

    public static void consumeGoods() {
        PayHelper.getInstance().consumeGoods();
    }

    public static void consumeOneGoods(String orderId) {
        PayHelper.getInstance().consumeOneGoods(orderId);
    }

    public static void consumeOneGoodsBySku(String sku) {
        PayHelper.getInstance().consumeOneGoodsBySku(sku);
    }

    public static void checkCanConsumedOrders() {
        PayHelper.getInstance().checkCanConsumedOrders();
    }

    public static void checkLostOrders() {
        PayHelper.getInstance().checkLostOrders();
    }

    /**
     * Asks PayHelper for the number of pending orders and replies with SyncLostOrderSize. For
     * example, a count of 3 gives content {"size":3}.
     */
    public static void getOrderListSize() {
        PayHelper.getInstance().getOrderListSize(new RGCallBackFunction() {
            public void onComplete(Object... objs) {
                JSONObject jsonObject = new JSONObject();

                try {
                    // With no argument the callback returns early, and Unity gets no
                    // SyncLostOrderSize reply at all.
                    if (objs == null || objs.length <= 0) {
                        return;
                    }

                    jsonObject.putOpt("size", ((Integer) objs[0]).intValue());
                } catch (Exception exp) {
                    Log.d(TAG, "SYNC_LOST_ORDER_SIZE Exception");
                }

                UnityMessage.send("SyncLostOrderSize", jsonObject.toString());
            }

            public void onCancel(Object... objs) {
            }

            public void onError(Object... objs) {
            }
        });
    }

    public static String requestUserUniqueIdentifier() {
        return PlatformHelper.getInstance().requestDeviceId();
    }

    public static void requestLoginCodeAsync(String uid) {
        PlatformHelper.getInstance().getLoginCode(uid);
    }

    public static boolean canPFLogin(String uid) {
        return PlatformHelper.getInstance().canLogin(uid);
    }

    public static void setSMSTokenUrl(String smsUrl) {
        RGGameContext.setSMSTokenUrl(smsUrl);
    }

    public static String getAndroidId() {
        return RGDeviceHelper.getAndroidId();
    }

    /**
     * Returns false only when the current activity's app is flagged debuggable. If reading the
     * flag throws, the build counts as release and the method returns true.
     */
    public static boolean getReleaseState() {
        boolean isDebugAble = false;

        try {
            isDebugAble = (UnityPlayer.currentActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }

        Log.d("DebugState", isDebugAble ? "True" : "False");
        return !isDebugAble;
    }

    /**
     * Posts the clipboard write to the UI thread. The try only guards the posting, because
     * anything thrown inside run happens later on that thread.
     */
    public static void copyToPasteboard(final String copyStr) {
        try {
            BaseActivity.current.runOnUiThread(new Runnable() {
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager) BaseActivity.current.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", copyStr);
                    clipboard.setPrimaryClip(clip);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String getAppPushToken() {
        String token = PushHelper.getInstance().getPushToken(BaseActivity.current);
        Log.d("PushHelper", "GetAppPushToken:" + token);
        return token;
    }

    public static void addTimeTriggerPushWithTitle(String title, String text, String jsonStr, int triggerTime) {
        Log.d("PushHelper", "AddTimeTriggerPushWithTitle:" + title + "," + text + "," + jsonStr);
        PushHelper.getInstance().addLocalPush(BaseActivity.current, title, text, jsonStr, triggerTime);
    }

    public static void cancelAllLocalPush() {
        Log.d("PushHelper", "CancelAllLocalPush");
        PushHelper.getInstance().cancelAll();
    }

    /**
     * Returns true only when notifications are off on a device from KITKAT up to, but not
     * including, O, where no settings screen is opened. On O and later with notifications off, it
     * opens the app's notification settings and returns false. It also returns false when
     * notifications are on, below KITKAT, or when the check throws.
     */
    public static boolean applyNotifyAuth() {
        Log.d("PushHelper", "ApplyNotifyAuth");
        boolean flag = false;

        try {
            if (VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                boolean enable = NotificationManagerCompat.from(BaseActivity.current.getApplicationContext()).areNotificationsEnabled();
                if (!enable) {
                    if (VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Open the system notification settings for this app
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, BaseActivity.current.getPackageName());
                        intent.putExtra(Settings.EXTRA_CHANNEL_ID, BaseActivity.current.getApplicationInfo().uid);
                        safedk_BaseActivity_startActivity(BaseActivity.current, intent);
                    } else {
                        flag = true;
                    }
                }
            }
        } catch (Exception e) {
        }

        return flag;
    }

    /**
     * Returns true only when notifications are disabled. Below KITKAT, or on any exception, it
     * reports false.
     */
    public static boolean checkNotifyOff() {
        Log.d("PushHelper", "CheckNotifyOff");
        boolean flag = false;

        try {
            if (VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                boolean enable = NotificationManagerCompat.from(BaseActivity.current.getApplicationContext()).areNotificationsEnabled();
                if (!enable) {
                    flag = true;
                }
            }
        } catch (Exception e) {
        }

        return flag;
    }

    public static void reportException(String errorCode, String msg) {
        PlatformHelper.getInstance().reportException(errorCode, msg);
    }

    /**
     * Uses gameUid as the crash-report user id, the RGGameContext user, the platform login id and
     * the local cache value under PLAYER_ROLE_ID. serverId goes to RGGameContext, and roleId is
     * only logged.
     */
    public static void syncGameData(String gameUid, String serverId, String roleId) {
        Log.d(TAG, "SyncGameUid:" + gameUid + "," + serverId + "," + roleId);
        CrashReport.setUserId(gameUid);
        RGGameContext.setUserId(gameUid);
        RGGameContext.setServerId(serverId);
        PlatformHelper.getInstance().onLogin(gameUid);
        SharedPreferences cf = BaseActivity.current.localCache;
        if (cf != null) {
            Editor editor = cf.edit();
            editor.putString("PLAYER_ROLE_ID", gameUid);
            // commit writes synchronously, so the value is stored before the method returns.
            editor.commit();
        }
    }

    /**
     * Counts a package as installed if it has a launch intent or, failing that, if its package
     * info can be read. getPackageInfo throws for an unknown package, and the catch turns that
     * into false.
     */
    public static boolean isAppInstalled(String packageName) {
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();

        try {
            if (packageManager.getLaunchIntentForPackage(packageName) != null) {
                return true;
            } else {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (packageInfo != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String getDeepLinkData() {
        return RGGameContext.getDeepLink();
    }

    /**
     * Works out the country once and caches it. It tries the SIM country first (release builds
     * only), then the default locale, then the activity's configuration locale, and upper-cases
     * the result; a SIM reporting "us" gives "US".
     */
    public static String getDeviceCountry() {
        if (_country == null) {
            // Debuggable builds skip the SIM lookup and go straight to locale data.
            if (getReleaseState()) {
                try {
                    TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        _country = tm.getSimCountryIso();
                    }
                } catch (Exception e) {
                }
            }

            if (TextUtils.isEmpty(_country)) {
                Locale locale = null;
                if (VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = LocaleList.getDefault().get(0);
                } else {
                    locale = Locale.getDefault();
                }

                _country = locale.getCountry();
            }

            // Locale.getCountry returns an empty string rather than null, so this fallback runs
            // only when the locale has no region.
            if (TextUtils.isEmpty(_country)) {
                try {
                    _country = UnityPlayer.currentActivity.getResources().getConfiguration().locale.getCountry();
                } catch (Exception e) {
                }
            }

            if (_country != null) {
                _country = _country.toUpperCase();
            }
        }

        return _country;
    }

    /**
     * Joins the first preferred locale's language and region with a dash, for example en-US. A
     * locale without a region gives "en-" with a trailing dash.
     */
    public static String getDeviceLanguage() {
        Locale locale = null;
        if (VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getStoreCurrencyCode() {
        return PayHelper.getInstance().getCurrencyCode();
    }

    public static String getAppsflyerDeviceId() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(BaseActivity.current);
    }

    /**
     * The flag is checked inside the UI-thread runnable, so repeated calls from Unity's thread are
     * handled one by one there, and only the first reaches onEnterGame.
     */
    public static void callOnEnterGame() {
        Log.d(TAG, "callOnEnterGame=====");
        BaseActivity.current.runOnUiThread(new Runnable() {
            public void run() {
                if (!RGAndroidUnityHelper.hasCalledEnterGame) {
                    RGAndroidUnityHelper.hasCalledEnterGame = true;
                    BaseActivity.current.onEnterGame();
                }

            }
        });
    }

    /**
     * Always calls onReadyToLogin on the UI thread, passing true on the first run in the process
     * and false after that.
     */
    public static void callOnReadyToLogin() {
        Log.d(TAG, "callOnReadyToLogin=====");
        BaseActivity.current.runOnUiThread(new Runnable() {
            public void run() {
                boolean isNew = RGAndroidUnityHelper.isFirstCallReadyLogin;
                if (RGAndroidUnityHelper.isFirstCallReadyLogin) {
                    RGAndroidUnityHelper.isFirstCallReadyLogin = false;
                }

                Log.d(RGAndroidUnityHelper.TAG, "callOnReadyToLogin ===== 2");
                BaseActivity.current.onReadyToLogin(isNew);
            }
        });
    }

    /**
     * Collects android.os.Build fields into a JSON string; "time" is the build timestamp in
     * milliseconds.
     */
    public static String getBuildInfo() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("board", Build.BOARD);
            jsonObject.put("bootLoader", Build.BOOTLOADER);
            jsonObject.put("brand", Build.BRAND);
            jsonObject.put("device", Build.DEVICE);
            jsonObject.put("display", Build.DISPLAY);
            jsonObject.put("fingerPrint", Build.FINGERPRINT);
            jsonObject.put("hardware", Build.HARDWARE);
            jsonObject.put("host", Build.HOST);
            jsonObject.put("id", Build.ID);
            jsonObject.put("manufacturer", Build.MANUFACTURER);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("product", Build.PRODUCT);
            jsonObject.put("tags", Build.TAGS);
            jsonObject.put("time", Build.TIME);
            jsonObject.put("type", Build.TYPE);
            jsonObject.put("user", Build.USER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Uses getRealSize, so the width includes the system bars and follows the current rotation.
     */
    public static int getScreenWidth() {
        WindowManager systemService = (WindowManager) BaseActivity.current.getSystemService(Context.WINDOW_SERVICE);
        android.graphics.Point point = new android.graphics.Point();
        systemService.getDefaultDisplay().getRealSize(point);
        return point.x;
    }

    public static int getScreenHeight() {
        WindowManager systemService = (WindowManager) BaseActivity.current.getSystemService(Context.WINDOW_SERVICE);
        android.graphics.Point point = new android.graphics.Point();
        systemService.getDefaultDisplay().getRealSize(point);
        return point.y;
    }

    /**
     * Clamps orientation to at most 3. On Android P and later it returns 0 without asking the
     * helper; below P it returns -1 if the helper throws.
     */
    public static int getNotchSize(int orientation) {
        if (orientation > 3) {
            orientation = 3;
        }

        if (VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return 0;
        } else {
            int notchSize = -1;

            try {
                int[] rect = AndroidOsUtil.getNotchSize(BaseActivity.current, BaseActivity.current.getWindow(), orientation);
                // Integer division makes orientation / 2 either 0 or 1, so orientation 0 or 1
                // picks rect[1], and 2 or 3 picks rect[0].
                notchSize = rect[1 - orientation / 2];
                Log.d("RGAndroid", "notch Width " + rect[0] + " notch Height " + rect[1]);
            } catch (Exception e) {
            }

            return notchSize;
        }
    }

    /**
     * Returns this process's total PSS in kilobytes, or -1 when the service or the query fails or
     * returns no entry.
     */
    public static long getCurrentMemory() {
        long rtn = -1L;

        try {
            ActivityManager am = (ActivityManager) BaseActivity.current.getSystemService(Context.ACTIVITY_SERVICE);
            // Cache the own process id on first use
            if (_myMempid[0] == 0) {
                _myMempid[0] = Process.myPid();
            }

            Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(_myMempid);
            if (memInfo != null && memInfo.length > 0) {
                rtn = memInfo[0].getTotalPss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rtn;
    }

    /**
     * Copies PlatformHelper's asset pack map into a JSON object string. Returns null for a null or
     * empty map, or on any exception.
     */
    public static String getPackageAssetPacks() {
        try {
            Map<String, String> retMap = PlatformHelper.getInstance().getPackageAssetPacks();
            if (retMap != null && retMap.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                Iterator<Entry<String, String>> iterator = retMap.entrySet().iterator();

                while (iterator.hasNext()) {
                    Entry<String, String> entry = iterator.next();
                    jsonObject.put(entry.getKey(), entry.getValue());
                }

                return jsonObject.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Runs the same memory query as getCurrentMemory but returns PSS and dirty-page figures in
     * kilobytes as a JSON string. On failure the result is {}.
     */
    public static String getFullMemoryInfo() {
        JSONObject jsonObject = new JSONObject();

        try {
            ActivityManager am = (ActivityManager) BaseActivity.current.getSystemService(Context.ACTIVITY_SERVICE);
            if (_myMempid[0] == 0) {
                _myMempid[0] = Process.myPid();
            }
            Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(_myMempid);
            if (memInfo != null && memInfo.length > 0) {
                Debug.MemoryInfo debug_memInfo = memInfo[0];
                jsonObject.put("total_pss", debug_memInfo.getTotalPss());
                jsonObject.put("dalvik_pss", debug_memInfo.dalvikPss);
                jsonObject.put("native_pss", debug_memInfo.nativePss);
                jsonObject.put("other_pss", debug_memInfo.otherPss);
                jsonObject.put("dalvik_shared", debug_memInfo.dalvikSharedDirty);
                jsonObject.put("native_shared", debug_memInfo.nativeSharedDirty);
                jsonObject.put("dalvik_private", debug_memInfo.dalvikPrivateDirty);
                jsonObject.put("native_private", debug_memInfo.nativePrivateDirty);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public static void postPurchaseEvent(String orderId, String val, String currency, String orderTime, String itemName, String category) {
        PlatformHelper.getInstance().postPurchaseEvent(orderId, val, currency, orderTime, itemName, category);
    }

    /**
     * Turns the JSON string into a flat map of its top-level keys; nested objects and arrays stay
     * as org.json values. A null string sends a null map. Malformed JSON sends an empty map,
     * because the parser throws before any key is copied.
     */
    public static void postNormalEvent(String eventName, String jsonStr) {
        Map<String, Object> map = null;
        if (jsonStr != null) {
            map = new HashMap<>();

            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                Iterator<String> keys = jsonObject.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject.get(key);
                    map.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        PlatformHelper.getInstance().postNormalEvent(eventName, map);
    }

    public static boolean startUpdateService(String updateUrl) {
        return PlatformHelper.getInstance().startUpdateService(updateUrl);
    }

    /**
     * Logs a SafeDK trace line, then starts the activity only when the intent is non-null.
     */
    public static void safedk_BaseActivity_startActivity(BaseActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/velvatro/BaseActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
