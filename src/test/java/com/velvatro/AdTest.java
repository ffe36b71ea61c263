/*
 * Robolectric test of the rewarded-ad path. Being ready to log in loads one ad, and each watch
 * sends a WatchAdVideoComplete message whose result holds the reward. A watch made while the next
 * ad is still loading sends nothing.
 */
package com.velvatro;

import static org.junit.Assert.assertEquals;

import com.velvatro.util.RGAndroidUnityHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    @Test
    public void rewardedAdIsLoadedAtLoginAndRewardsEachWatch() throws Exception {
        TestGame.launch(null);
        RGAndroidUnityHelper.callOnReadyToLogin();
        TestGame.idle();
        assertEquals(1, ShadowLog.getLogsForTag("RewardedAd").size());
        // A second login call adds no RewardedAd log line, so the ad is requested only once.
        RGAndroidUnityHelper.callOnReadyToLogin();
        TestGame.idle();
        assertEquals(1, ShadowLog.getLogsForTag("RewardedAd").size());

        RGAndroidUnityHelper.watchAdVideo();
        List<String> watched = TestGame.sent("WatchAdVideoComplete");
        assertEquals(1, watched.size());
        // The message content holds result as a JSON string, so it is parsed twice.
        JSONObject reward = new JSONObject(new JSONObject(watched.get(0)).getString("result"));
        assertEquals("reward", reward.getString("type"));
        assertEquals(1, reward.getInt("amount"));

        // the next ad is still loading: a watch now sends nothing
        RGAndroidUnityHelper.watchAdVideo();
        assertEquals(1, TestGame.sent("WatchAdVideoComplete").size());
        // Idling the main looper lets the next ad finish loading, after which a watch sends again.
        TestGame.idle();
        RGAndroidUnityHelper.watchAdVideo();
        assertEquals(2, TestGame.sent("WatchAdVideoComplete").size());
    }
}
