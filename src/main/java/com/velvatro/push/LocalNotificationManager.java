/*
 * notify sets an RTC_WAKEUP alarm at fireDate, and its broadcast reaches
 * LocalNotificationReceiver, which calls show. show reads the JSON that persistNotification stored
 * under the same code, so persist must run before the alarm fires; otherwise show logs and
 * displays nothing. The code is the key of both the alarm, through the intent data, and the stored
 * entry. cancel touches only alarms and unpersist only stored entries, so removing a notification
 * fully takes both.
 */
package com.velvatro.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.velvatro.app.main.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedules local notifications as alarms, one per code, and keeps each scheduled one in
 * SharedPreferences under its code until it is shown or cancelled.
 */
public class LocalNotificationManager {
    private static final String TAG = "LocalNotificationManager";
    private static final String PREFS_NAME = "LocalNotifications";
    /**
     * The receiver reads the code back under this same key.
     */
    static final String EXTRA_CODE = "code";

    private final Context context;
    private final SharedPreferences prefs;

    public LocalNotificationManager(Context context) {
        // The application context is kept so the manager holds no activity.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void notify(LocalNotification notification) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A second notify with the same code replaces the earlier alarm because it builds an equal
        // PendingIntent; a fireDate in the past fires at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, notification.fireDate.getTime(), alarmIntent(notification.code));
    }

    /**
     * The code is the intent's data, so that each code has its own alarm.
     */
    private PendingIntent alarmIntent(String code) {
        // PendingIntent matching compares the data but not the extras, and the request code is
        // always 0. Without the data, all codes would share one alarm; with it, codes "daily" and
        // "event" become notification:daily and notification:event.
        Intent intent = new Intent(context, LocalNotificationReceiver.class)
                .setData(Uri.fromParts("notification", code, null))
                .putExtra(EXTRA_CODE, code);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Stores only the fields show needs; fireDate and the rest are not kept. Saving the same code
     * again overwrites the entry, and apply writes asynchronously.
     */
    public void persistNotification(LocalNotification notification) {
        try {
            JSONObject json = new JSONObject()
                    .put("activity", notification.activityClassName)
                    .put("notifyId", notification.notifyId)
                    .put("title", notification.title)
                    .put("body", notification.body)
                    .put("number", notification.numberAnnotation)
                    .put("icon", notification.iconResourceId)
                    .put("vibrate", notification.vibrate);
            prefs.edit().putString(notification.code, json.toString()).apply();
        } catch (JSONException e) {
            Log.e(TAG, "persistNotification Exception", e);
        }
    }

    public void unpersistNotification(String code) {
        prefs.edit().remove(code).apply();
    }

    public void unpersistAllNotifications() {
        // Clears only the stored entries, not the alarms; cancelAll reads these keys, so call it
        // first.
        prefs.edit().clear().apply();
    }

    public void cancel(String code) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(code));
    }

    /**
     * Cancels the alarm of every kept notification.
     */
    public void cancelAll() {
        // Only codes still stored are found, so an alarm whose entry was already shown or removed
        // is not cancelled here.
        for (String code : prefs.getAll().keySet()) {
            cancel(code);
        }
    }

    public void clearCurrentNotificationContent() {
        // Removes notifications already in the tray; scheduled alarms and stored entries stay.
        NotificationManagerCompat.from(context).cancelAll();
    }

    /**
     * Shows the kept notification of this code, from its alarm, and stops keeping it.
     */
    void show(String code) {
        String stored = prefs.getString(code, null);
        if (stored == null) {
            Log.w(TAG, "no notification kept for " + code);
            return;
        }
        try {
            JSONObject json = new JSONObject(stored);
            // The activity is opened by its stored class name, with NEW_TASK because the context
            // is the application, not an activity.
            Intent open = new Intent().setClassName(context, json.getString("activity")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The channel id comes from a string resource; on Android 8 and later a notification
            // for a channel that does not exist is not shown.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id))
                    .setSmallIcon(json.getInt("icon"))
                    .setContentTitle(json.optString("title"))
                    .setContentText(json.optString("body"))
                    .setNumber(json.getInt("number"))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            if (json.getBoolean("vibrate")) {
                builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            }
            // notifyId identifies the shown notification, so a second one with the same id
            // replaces the first.
            NotificationManagerCompat.from(context).notify(json.getInt("notifyId"), builder.build());
            // The entry is removed only after a successful show; a JSON error keeps it.
            unpersistNotification(code);
        } catch (JSONException e) {
            Log.e(TAG, "show Exception", e);
        }
    }
}
