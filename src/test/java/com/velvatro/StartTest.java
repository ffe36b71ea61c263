/*
 * Robolectric tests of launch and of the simple device calls of RGAndroidUnityHelper. Launch is
 * checked for the application class, the Unity view under its splash, the screen kept on, and the
 * asset manager passed to the native helper. It is also checked for billing prices being ready and
 * the deep link being kept. The other tests check device values, the clipboard, and RGCommonUtil's
 * hashing, empty test and toast.
 */
package com.velvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;
import com.velvatro.util.RGAndroidUnityHelper;
import com.velvatro.util.RGCommonUtil;

import nativehelper.NativeHelperState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchStartsTheGameOverItsSplash() throws Exception {
        BaseActivity activity = TestGame.launch(Uri.parse("game://open/event?id=7"));

        assertTrue(activity.getApplication() instanceof GPApplication);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The Unity view is first in the content view and the splash image second, on top of it.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertTrue(content.getChildAt(1) instanceof ImageView);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertNotNull(activity.localCache);
        // The activity's own AssetManager instance is the one that reached the native helper.
        assertSame(activity.getAssets(), NativeHelperState.keptAssetManager());
        // platform init: billing set up from the store's catalogue, deep link recorded
        assertEquals("$29.99", RGAndroidUnityHelper.getPriceTextByGoodsId("topwar.resmastered.product_30"));
        // The URI of the launching intent is returned unchanged as the deep link.
        assertEquals("game://open/event?id=7", RGAndroidUnityHelper.getDeepLinkData());
    }

    @Test
    public void syncVideoStateSendsTheStateAsText() throws Exception {
        TestGame.launch(null);
        RGAndroidUnityHelper.SyncVideoState(3);
        // The int state goes out as the string 3 under the key s.
        assertEquals("3", new JSONObject(TestGame.sent("SyncVideoState").get(0)).getString("s"));
    }

    @Test
    public void deviceInfoAnswersFromTheDevice() throws Exception {
        BaseActivity activity = TestGame.launch(null);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Setting ANDROID_ID first gives a known value, and requestUserUniqueIdentifier is
        // expected to return that same id.
        assertEquals("9774d56d682e549c", RGAndroidUnityHelper.getAndroidId());
        assertTrue(RGAndroidUnityHelper.getReleaseState());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, RGAndroidUnityHelper.getScreenWidth());
        // Language and country are expected to match the test's default locale, en-US.
        assertEquals("en-US", RGAndroidUnityHelper.getDeviceLanguage());
        assertEquals("US", RGAndroidUnityHelper.getDeviceCountry());
        assertEquals(android.os.Build.MODEL, new JSONObject(RGAndroidUnityHelper.getBuildInfo()).getString("model"));
        assertTrue(RGAndroidUnityHelper.isAppInstalled(activity.getPackageName()));
        assertFalse(RGAndroidUnityHelper.isAppInstalled("com.example.absent"));
        assertEquals(RGAndroidUnityHelper.getAndroidId(), RGAndroidUnityHelper.requestUserUniqueIdentifier());
        assertFalse(RGAndroidUnityHelper.getAppsflyerDeviceId().isEmpty());
    }

    @Test
    public void copyToPasteboardPutsTheTextOnTheClipboard() {
        BaseActivity activity = TestGame.launch(null);
        RGAndroidUnityHelper.copyToPasteboard("hello there");
        // The clipboard is read only after idling the main looper, so a copy posted there has run.
        TestGame.idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello there", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void commonUtils() {
        TestGame.launch(null);
        assertEquals("5d41402abc4b2a76b9719d911017c592", RGCommonUtil.getMd5("hello"));
        // the digest of "a" starts with a zero digit that BigInteger drops
        assertEquals("0cc175b9c0f1b6a831c399e269772661", RGCommonUtil.getMd5("a"));
        assertTrue(RGCommonUtil.isEmpty(null));
        assertTrue(RGCommonUtil.isEmpty(""));
        // A single space is not empty, so isEmpty does not trim.
        assertFalse(RGCommonUtil.isEmpty(" "));
        RGCommonUtil.showToast("saved");
        // The toast is checked after the idle, so a toast posted to the main looper has been
        // shown.
        TestGame.idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }
}
