/*
 * A plain data holder that the caller fills and passes to LocalNotificationManager. notify reads
 * code and fireDate, persistNotification copies the display fields, and activityClassName is fixed
 * at construction.
 */
package com.velvatro.push;

import java.util.Date;

/**
 * A local notification to show at fireDate; a tap opens the activity named at construction.
 */
public class LocalNotification {
    public final String activityClassName;
    public String code;
    public int notifyId;
    public Date fireDate;
    public int repeatInterval;
    public String body;
    public String pushType;
    public String title;
    public int numberAnnotation;
    public int iconResourceId;
    public String soundKey;
    public boolean vibrate;
    public int messageType;
    public byte[] actionData;

    public LocalNotification(String activityClassName) {
        this.activityClassName = activityClassName;
    }
}
