/*
 * Process-wide static holder for the current user id, server id, deep link and SMS token endpoint,
 * set and read through the Unity bridge. Nothing synchronizes access to these fields.
 */
package com.velvatro.util;

public class RGGameContext {
    private static String _userId;
    private static String _serverId;
    private static String _deepLink;
    /**
     * Starts with a built-in endpoint that setSMSTokenUrl overwrites.
     */
    private static String _smsTokenUrl = "https://game-api.example/smsAuthTokenServlet";

    public RGGameContext() {
    }

    public static void setUserId(String userId) {
        _userId = userId;
    }

    public static String getUserId() {
        return _userId;
    }

    public static void setServerId(String serverId) {
        _serverId = serverId;
    }

    public static String getServerId() {
        return _serverId;
    }

    public static void setDeeplink(String deeplink) {
        _deepLink = deeplink;
    }

    public static String getDeepLink() {
        return _deepLink;
    }

    public static void setSMSTokenUrl(String url) {
        _smsTokenUrl = url;
    }

    public static String getSMSTokenUrl() {
        return _smsTokenUrl;
    }
}
