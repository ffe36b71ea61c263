/*
 * Holds the static ids other classes read: PlatformHelper passes the AppsFlyer dev key to
 * AppsFlyer's init, and AdHelper loads the rewarded ad unit.
 */
package com.velvatro.helper;

/**
 * Per-distribution settings. Every value here is a placeholder, to be replaced with the ids of the
 * build's own accounts.
 */
public class DistributionHelper {
    public static final String BuglyAppId = "BUGLY_APP_ID";
    // AppsFlyer drops events for a dev key shorter than 7 characters.
    public static final String AppsFlyerDevKey = "APPSFLYER_DEV_KEY";
    public static final String AdMobRewardedAdUnitId = "ca-app-pub-0000000000000000/0000000000";
}
