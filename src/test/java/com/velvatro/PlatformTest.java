/*
 * Robolectric tests of the platform calls behind RGAndroidUnityHelper: player sync, login codes
 * from a token server, Bugly exception reports, AppsFlyer events, asset pack listing and the
 * update page. Results come from return values, from game messages collected by TestGame, and from
 * log lines the SDKs write. Those log lines are polled by awaitLog because some of them arrive
 * from other threads.
 */
package com.velvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.tencent.bugly.crashreport.CrashReport;
import com.velvatro.util.RGAndroidUnityHelper;
import com.velvatro.util.RGGameContext;

import gameserver.LoginCodeServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * Polls the log of this tag for a line holding the text, up to ten seconds.
     */
    private static String awaitLog(String tag, String text) throws Exception {
        // A null message is skipped, and null is returned when no line matches in time.
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg != null && item.msg.contains(text)) {
                    return item.msg;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * The values AppsFlyer prepares to send for this event.
     */
    private static String appsFlyerEventValue(String eventName) throws Exception {
        String line = awaitLog("AppsFlyer_6.9.0", "\"eventName\":\"" + eventName + "\"");
        // The event JSON starts at the first brace of the line. If awaitLog timed out, line is
        // null and the test fails with a NullPointerException.
        return new JSONObject(line.substring(line.indexOf('{'))).getString("eventValue");
    }

    @Test
    public void syncGameDataRecordsThePlayer() {
        BaseActivity activity = TestGame.launch(null);
        // The first argument is expected in every store, including the cache's PLAYER_ROLE_ID,
        // while r1 is checked nowhere.
        RGAndroidUnityHelper.syncGameData("1001", "s1", "r1");
        assertEquals("1001", RGGameContext.getUserId());
        assertEquals("s1", RGGameContext.getServerId());
        assertEquals("1001", activity.localCache.getString("PLAYER_ROLE_ID", null));
        assertEquals("1001", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
        assertEquals("1001", CrashReport.getUserId());
    }

    @Test
    public void loginCodeComesFromTheTokenUrl() throws Exception {
        TestGame.launch(null);
        String url = LoginCodeServer.start();
        RGAndroidUnityHelper.setSMSTokenUrl(url);
        RGAndroidUnityHelper.requestLoginCodeAsync("u1");
        JSONObject answer = new JSONObject(TestGame.await("LoginCodeComplete"));
        assertEquals(1, answer.getInt("result"));
        assertEquals("u1", answer.getString("uid"));
        // The answer is expected to carry a six-digit code for the same uid, after which only that
        // uid may log in.
        assertTrue(answer.getString("code").matches("\\d{6}"));
        assertTrue(RGAndroidUnityHelper.canPFLogin("u1"));
        assertFalse(RGAndroidUnityHelper.canPFLogin("u2"));

        // Moving the URL to port 1 is expected to make the request fail with result 0, and u2
        // still may not log in.
        RGAndroidUnityHelper.setSMSTokenUrl(url.replaceFirst(":\\d+/", ":1/"));
        RGAndroidUnityHelper.requestLoginCodeAsync("u2");
        // Polls up to ten seconds for the second answer; get(1) throws if it never comes.
        for (int i = 0; i < 100 && TestGame.sent("LoginCodeComplete").size() < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, new JSONObject(TestGame.sent("LoginCodeComplete").get(1)).getInt("result"));
        assertFalse(RGAndroidUnityHelper.canPFLogin("u2"));
    }

    @Test
    public void exceptionReportReachesBugly() throws Exception {
        TestGame.launch(null);
        // Bugly's log switch, so that the test can read what it records
        com.tencent.bugly.proguard.al.c = true;
        RGAndroidUnityHelper.reportException("E1", "boom");
        assertTrue(awaitLog("CrashReport", "java.lang.Exception: E1: boom") != null);
    }

    @Test
    public void eventsReachAppsFlyer() throws Exception {
        TestGame.launch(null);
        AppsFlyerLib.getInstance().setDebugLog(true);
        RGAndroidUnityHelper.postNormalEvent("level_up", "{\"lv\":3,\"hero\":{\"id\":5}}");
        // Malformed JSON and null both arrive as the empty object {}, while nested objects
        // survive.
        RGAndroidUnityHelper.postNormalEvent("malformed", "{lv");
        RGAndroidUnityHelper.postNormalEvent("bare", null);
        // The arguments are expected under af_order_id, af_revenue and af_date_a, with the revenue
        // kept as the string 4.99.
        RGAndroidUnityHelper.postPurchaseEvent("o1", "4.99", "USD", "2026-12-15", "gems", "pack");

        JSONObject levelUp = new JSONObject(appsFlyerEventValue("level_up"));
        assertEquals(5, levelUp.getJSONObject("hero").getInt("id"));
        assertEquals("{}", appsFlyerEventValue("malformed"));
        assertEquals("{}", appsFlyerEventValue("bare"));
        JSONObject purchase = new JSONObject(appsFlyerEventValue("af_purchase"));
        assertEquals("4.99", purchase.getString("af_revenue"));
        assertEquals("o1", purchase.getString("af_order_id"));
        assertEquals("2026-12-15", purchase.getString("af_date_a"));
    }

    @Test
    public void assetPacksListTheInstalledPacks() throws Exception {
        BaseActivity activity = TestGame.launch(null);
        // With no assetpacks folder under the files dir the answer is null. After that, each pack
        // folder maps its name to the path of its assets subfolder.
        assertNull(RGAndroidUnityHelper.getPackageAssetPacks());
        File pack = new File(activity.getFilesDir(), "assetpacks/maps");
        assertTrue(pack.mkdirs());
        assertEquals(new File(pack, "assets").getPath(), new JSONObject(RGAndroidUnityHelper.getPackageAssetPacks()).getString("maps"));
    }

    @Test
    public void updateServiceOpensTheUpdatePage() {
        BaseActivity activity = TestGame.launch(null);
        // An empty URL returns false and starts nothing; a URL opens a VIEW intent for it.
        assertFalse(RGAndroidUnityHelper.startUpdateService(""));
        assertTrue(RGAndroidUnityHelper.startUpdateService("https://example.com/app"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/app", opened.getDataString());
    }
}
