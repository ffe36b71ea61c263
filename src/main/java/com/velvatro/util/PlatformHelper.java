/*
 * Holds the platform services that the game reaches through a single shared instance, using
 * BaseActivity.current for context. initPlatformApi must run once an activity is current: it sets
 * up the SKUs, starts AppsFlyer, and records the launch deep link. Results reach the game either
 * as return values or through UnityMessage.send. Shared state is conversionData, written by the
 * AppsFlyer callback, and loginCodes, written by background threads.
 */
package com.velvatro.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.tencent.bugly.crashreport.CrashReport;
import com.velvatro.BaseActivity;
import com.velvatro.helper.DistributionHelper;
import com.velvatro.helper.PayHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The Google Play distribution's platform services: billing set-up, AppsFlyer, Bugly, the login
 * code and the launch data.
 */
public class PlatformHelper {
    private static final String TAG = "PlatformHelper";
    private static PlatformHelper _instance;

    /**
     * Holds the latest conversion data from AppsFlyer; it is null until the first success and
     * replaced on each later one.
     */
    private Map<String, Object> conversionData;
    /**
     * A concurrent map because worker threads write it while canLogin reads on the caller's
     * thread; each uid keeps its latest code, and later fetches overwrite it.
     */
    private final Map<String, String> loginCodes = new ConcurrentHashMap<>();

    public static PlatformHelper getInstance() {
        if (_instance == null) {
            _instance = new PlatformHelper();
        }

        return _instance;
    }

    public void initPlatformApi() {
        PayHelper.getInstance().setUpSkus();

        // The conversion callbacks store the data or log the failure; app-open attribution data is
        // ignored.
        AppsFlyerLib.getInstance().init(DistributionHelper.AppsFlyerDevKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                conversionData = data;
            }

            @Override
            public void onConversionDataFail(String error) {
                Log.w(TAG, "conversion data failed: " + error);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
            }

            @Override
            public void onAttributionFailure(String error) {
                Log.w(TAG, "attribution failed: " + error);
            }
        }, BaseActivity.current.getApplicationContext());
        // start runs after init, so the listener above is registered before tracking begins.
        AppsFlyerLib.getInstance().start(BaseActivity.current);

        // Only the intent that started the activity is read here.
        Uri deepLink = BaseActivity.current.getIntent().getData();
        if (deepLink != null) {
            RGGameContext.setDeeplink(deepLink.toString());
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // No part of this distribution waits for an activity result.
    }

    public void handleResume() {
        // Nothing of this distribution resumes with the activity.
    }

    public void handleEnterGame() {
        // Nothing of this distribution starts at game entry.
    }

    public String getDeviceId() {
        return RGDeviceHelper.getAndroidId();
    }

    public String requestDeviceId() {
        // Returns the same Android ID as getDeviceId.
        return getDeviceId();
    }

    /**
     * Returns the AppsFlyer conversion data as JSON, "" before any arrived, and sends it to the
     * game as AFConversionData.
     */
    public String getAppsflyerUserConversionDataStr() {
        // The map's entries become JSON fields; the message goes to the game on every call, even
        // when the data is "".
        String data = conversionData == null ? "" : new JSONObject(conversionData).toString();
        UnityMessage.send("AFConversionData", data);
        return data;
    }

    /**
     * Fetches the login code of uid from the SMS token URL off the main thread, then sends
     * LoginCodeComplete: result 1 with the code, or result 0 with the error.
     */
    public void getLoginCode(final String uid) {
        // Each call starts its own thread; overlapping calls for one uid each send a reply, and
        // the last write to loginCodes wins.
        new Thread(new Runnable() {
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", uid);
                    // The uid is URL-encoded, so "a b" is sent as "a+b".
                    URL url = new URL(RGGameContext.getSMSTokenUrl() + "?uid=" + URLEncoder.encode(uid, "UTF-8"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // A silent server fails after 10 seconds to connect plus 10 seconds to read.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int status = connection.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        // Any status other than 200 is thrown, so it lands in the result 0 branch
                        // with an error such as "HTTP 404".
                        throw new IllegalStateException("HTTP " + status);
                    }
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                        // Only the first line, trimmed, is the code; an empty body makes readLine
                        // return null, and the resulting exception is reported as result 0.
                        String code = reader.readLine().trim();
                        // The code is stored before the reply is sent, so canLogin already answers
                        // true when the game receives LoginCodeComplete.
                        loginCodes.put(uid, code);
                        jsonObject.put("code", code);
                        jsonObject.put("result", 1);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "getLoginCode Exception", e);
                    try {
                        // The uid set earlier stays in the reply; no code is added.
                        jsonObject.put("result", 0);
                        jsonObject.put("error", e.toString());
                    } catch (Exception ignored) {
                    }
                }
                // Sent exactly once from the worker thread, on success and failure alike.
                UnityMessage.send("LoginCodeComplete", jsonObject.toString());
            }
        }).start();
    }

    public boolean canLogin(String uid) {
        // True once any code has been fetched for this uid in this process; codes are never
        // removed.
        return uid != null && loginCodes.containsKey(uid);
    }

    public void reportException(String errorCode, String msg) {
        // Wraps the pair as one exception message, e.g. "E01: timeout", and reports it to Bugly
        // without throwing.
        CrashReport.postCatchedException(new Exception(errorCode + ": " + msg));
    }

    public void onLogin(String gameUid) {
        // Later AppsFlyer events carry the game uid as the customer id.
        AppsFlyerLib.getInstance().setCustomerUserId(gameUid);
    }

    public Map<String, String> getPackageAssetPacks() {
        // Maps each asset pack name to its assets path, for packs the asset pack manager reports a
        // location for.
        Map<String, String> packs = new HashMap<>();
        Map<String, AssetPackLocation> locations = AssetPackManagerFactory.getInstance(BaseActivity.current).getPackLocations();
        for (Map.Entry<String, AssetPackLocation> entry : locations.entrySet()) {
            packs.put(entry.getKey(), entry.getValue().assetsPath());
        }
        return packs;
    }

    public void postPurchaseEvent(String orderId, String val, String currency, String orderTime, String itemName, String category) {
        Map<String, Object> eventValues = new HashMap<>();
        // Revenue, date and the other values are passed as the strings received, without parsing.
        eventValues.put(AFInAppEventParameterName.REVENUE, val);
        eventValues.put(AFInAppEventParameterName.CURRENCY, currency);
        eventValues.put(AFInAppEventParameterName.ORDER_ID, orderId);
        eventValues.put(AFInAppEventParameterName.CONTENT_ID, itemName);
        eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, category);
        eventValues.put(AFInAppEventParameterName.DATE_A, orderTime);
        AppsFlyerLib.getInstance().logEvent(BaseActivity.current, AFInAppEventType.PURCHASE, eventValues);
    }

    public void postNormalEvent(String eventName, Map<String, Object> eventValues) {
        AppsFlyerLib.getInstance().logEvent(BaseActivity.current, eventName, eventValues);
    }

    /**
     * Opens the update page; false for an empty URL or when nothing can open it.
     */
    public boolean startUpdateService(String updateUrl) {
        // Catches null and "" before Uri.parse is reached.
        if (TextUtils.isEmpty(updateUrl)) {
            return false;
        }
        try {
            // Any app that handles ACTION_VIEW for this URI can open it, such as a browser or a
            // store.
            BaseActivity.current.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + updateUrl);
            return false;
        }
    }
}
