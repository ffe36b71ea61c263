/*
 * Each alarm creates a new LocalNotificationManager on the receiver's context and shows the stored
 * notification named by the code extra.
 */
package com.velvatro.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms that LocalNotificationManager sets and shows their notifications.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new LocalNotificationManager(context).show(intent.getStringExtra(LocalNotificationManager.EXTRA_CODE));
    }
}
