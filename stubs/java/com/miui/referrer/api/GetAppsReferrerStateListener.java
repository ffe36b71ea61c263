package com.miui.referrer.api;

/**
 * Stand-in for the MIUI referrer interface that AppsFlyer's classes name; the JVM needs the type
 * to load them. Nothing here calls it.
 */
public interface GetAppsReferrerStateListener {
}
