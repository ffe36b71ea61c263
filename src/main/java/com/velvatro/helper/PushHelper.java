/*
 * Handles push and local notifications. initPushService creates the default notification channel
 * and fetches the Firebase Cloud Messaging token. The other methods schedule or cancel local
 * notifications through one static LocalNotificationManager. That manager is created lazily from
 * BaseActivity.current, so an activity must be set before the first schedule or cancel call.
 * Scheduled notifications are also persisted, and the cancel paths remove both the scheduled
 * notification and its persisted copy.
 */
package com.velvatro.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velvatro.BaseActivity;
import com.velvatro.RGInerface.RGCallBackFunction;
import com.velvatro.app.main.R;
import com.velvatro.push.LocalNotification;
import com.velvatro.push.LocalNotificationManager;

import java.util.Date;

public class PushHelper {
	private RGCallBackFunction initListener;
	private String mPushToken;

	private static LocalNotificationManager manager;

	/**
	 * Created on first use and bound to whichever activity is current at that moment.
	 */
	private static LocalNotificationManager getManager() {

		if (manager == null) {
			manager = new LocalNotificationManager(BaseActivity.current);
		}
		return manager;
	}

	private static PushHelper _instance;

	public static PushHelper getInstance() {
		if (_instance == null) {
			_instance = new PushHelper();
		}
		return _instance;
	}

	/**
	 * Counts sendNotify calls across the process and is copied into each notification's
	 * numberAnnotation, so the value keeps rising until the process restarts.
	 */
	private static int notifyCount = 0;
	public static final String Tag = "PushHelper";
	private int numMessages = 0;

	/**
	 * The token arrives asynchronously. Until the task succeeds, mPushToken stays null, and on
	 * failure the listener is never called.
	 */
	public void initPushService(final Context context, RGCallBackFunction listener )
	{
		initListener = listener;

		// enhance notification display on 8.0 above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Notification channels exist only from Android 8.0 (API 26); this one is created with
			// low importance.
			String channelId  = context.getResources().getString(R.string.default_notification_channel_id);
			String channelName = context.getResources().getString(R.string.default_notification_channel_name);
			NotificationManager notificationManager =
					context.getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(new NotificationChannel(channelId,
					channelName, NotificationManager.IMPORTANCE_LOW));
		}


		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						if (!task.isSuccessful()) {
							Log.w(Tag, "getInstanceId failed", task.getException());
							return;
						}

						// Get new Instance ID token
						mPushToken = task.getResult();

						// Log the token
						String msg = context.getResources().getString(R.string.msg_token_fmt, mPushToken);
						Log.d(Tag, msg);
						if(initListener!=null)
						{
							initListener.onComplete(mPushToken);
						}

					}
				});
	}


	/**
	 * Returns null until the token task started by initPushService has succeeded.
	 */
	public String getPushToken(Context context)
	{
		return mPushToken;
	}


	/**
	 * Makes sure the default channel exists, then schedules the notification triggerTime seconds
	 * from now with id 0, using msgId both as code and as pushType.
	 */
	public void addLocalPush(Context context, String title, String body, String msgId, int triggerTime)
	{
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String channelId  = context.getResources().getString(R.string.default_notification_channel_id);
		// enhance notification display on 8.0 above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelName = context.getResources().getString(R.string.default_notification_channel_name);
			notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
		}
		sendNotify(0, title, body, triggerTime, msgId, "", msgId, 0);
	}

	/**
	 * An id of -1 becomes "-1", which cancel treats as cancel-all.
	 */
	public void cancelNotification(int id) {
		cancel(Integer.toString(id));
	}

	/**
	 * Cancel a previously scheduled notification.
	 *
	 * @param notificationId The notification id, or "-1" for all notifications.
	 */
	public void cancel (String notificationId) {

		try {
			if ("-1".equals(notificationId)) {
				getManager().cancelAll();
				getManager().unpersistAllNotifications();

			} else {
				getManager().cancel(notificationId);
				getManager().unpersistNotification(notificationId);
			}

		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Cancel all scheduled notifications.
	 */
	public void cancelAll() {
		// Unlike cancel("-1"), this also clears the current notification content.
		Log.d("LocalNotify", "start cancel all");
		try {
			getManager().cancelAll();
			getManager().unpersistAllNotifications();
			getManager().clearCurrentNotificationContent();
		} catch (Exception e){
			e.printStackTrace();
		}
		Log.d("LocalNotify", "end cancel all");
	}

	public void sendNotify(int notificationId, String title, String
			message, int delaySeconds, String code, String soundKey, String pushType, int messageType )
	{
		notifyCount++;

		Log.d("LocalNotify","send notify after "+delaySeconds+" seconds with body: "+ message+"   messageType:"+messageType);

		Log.d("LocalNotify","local notification seconds after adjust: "+delaySeconds);

		LocalNotification notification = new LocalNotification(BaseActivity.current.getClass().getName());
		notification.code = code;

		notification.notifyId = notificationId;
		// Multiplying by a long keeps large delays from overflowing int. For example, 3,000,000
		// seconds is 3,000,000,000 ms, which is beyond Integer.MAX_VALUE.
		long delayMilliseconds = delaySeconds * 1000L;
		notification.fireDate = new Date(System.currentTimeMillis() + delayMilliseconds);
		notification.repeatInterval = 0;
		notification.body = message;
		notification.pushType= pushType;

		// The title is read from the app_name string resource in the com.tencent.bugly R class.
		notification.title = BaseActivity.current.getString(com.tencent.bugly.R.string.app_name);
		notification.numberAnnotation = notifyCount;
		notification.iconResourceId = R.drawable.simple_notification_icon;
		notification.soundKey = soundKey;
		notification.vibrate = true;
		notification.messageType = messageType;
		notification.actionData = new byte[0];
		// Each notification is scheduled and then persisted; cancel and cancelAll remove both.
		getManager().notify(notification);
		getManager().persistNotification(notification);
	}
}
