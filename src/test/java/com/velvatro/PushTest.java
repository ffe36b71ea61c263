/*
 * Robolectric tests of the enter-game and notification calls. The first enter-game hides the
 * splash and sends the push token once. Local pushes are scheduled as alarms and shown when fired.
 * When notification permission is off, the player is sent to the app's notification settings.
 */
package com.velvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.velvatro.helper.PushHelper;
import com.velvatro.util.RGAndroidUnityHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void enterGameHidesTheSplashAndSendsThePushTokenOnce() throws Exception {
        BaseActivity activity = TestGame.launch(null);
        assertNull(RGAndroidUnityHelper.getAppPushToken());

        RGAndroidUnityHelper.callOnEnterGame();
        TestGame.idle();
        // One child left means that the splash ImageView, second at launch, is gone.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        List<String> tokens = TestGame.sent("NotificationInitComplete");
        assertEquals(1, tokens.size());
        // The token sent is the one getAppPushToken then returns; before enter-game it is null.
        assertEquals(tokens.get(0), RGAndroidUnityHelper.getAppPushToken());

        // A second enter-game sends no further token.
        RGAndroidUnityHelper.callOnEnterGame();
        TestGame.idle();
        assertEquals(1, TestGame.sent("NotificationInitComplete").size());
    }

    @Test
    public void localPushShowsAtItsTimeUntilCancelled() {
        BaseActivity activity = TestGame.launch(null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        long now = System.currentTimeMillis();
        RGAndroidUnityHelper.addTimeTriggerPushWithTitle("Hi", "Your troops are ready", "{\"id\":1}", 60);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The delay is in seconds: 60 gives a trigger about 60000 ms after now, with 5 s of slack
        // allowed.
        assertTrue(Math.abs(alarm.triggerAtTime - (now + 60000)) < 5000);
        RGAndroidUnityHelper.addTimeTriggerPushWithTitle("Hi", "Gold is full", "{\"id\":2}", 120);
        RGAndroidUnityHelper.addTimeTriggerPushWithTitle("Hi", "Shield ends", "{\"id\":3}", 180);
        assertEquals(3, alarms.getScheduledAlarms().size());

        alarms.fireAlarm(alarm);
        TestGame.idle();
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The title is expected to be Game, not the Hi passed in, while the text is the pushed
        // message.
        assertEquals("Game", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your troops are ready", shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shown.number > 0);

        // After the fired alarm and the one cancelled by its JSON data, one alarm is left.
        PushHelper.getInstance().cancel("{\"id\":2}");
        assertEquals(1, alarms.getScheduledAlarms().size());
        RGAndroidUnityHelper.cancelAllLocalPush();
        // Cancelling all also empties the LocalNotifications preferences and clears shown
        // notifications.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(activity.getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void notifyAuthOpensTheSettingsWhenNotificationsAreOff() {
        BaseActivity activity = TestGame.launch(null);
        // Notifications start enabled, so checkNotifyOff is false.
        assertEquals(false, RGAndroidUnityHelper.checkNotifyOff());
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);

        assertTrue(RGAndroidUnityHelper.checkNotifyOff());
        // With notifications off, applyNotifyAuth returns false and opens this package's
        // notification settings.
        assertEquals(false, RGAndroidUnityHelper.applyNotifyAuth());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }
}
