/*
 * Sends messages from native code to Unity as a JSON envelope with "name" and "content" fields.
 * Every message goes to the OnNativePluginMessage method of the UIContainer game object.
 */
package com.velvatro.util;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class UnityMessage {
    private static final String UNITY_TARGET_NAME = "UIContainer";
    private static final String UNITY_TARGET_HANDLER = "OnNativePluginMessage";

    public UnityMessage() {
    }

    /**
     * Turns the map into a JSON string and stores it as the content string, so Unity has to parse
     * twice. A null map gives empty content, for example {"name":"x","content":""}.
     */
    public static void send(String name, HashMap<String, Object> content) {
        String retStr = "";

        try {
            JSONObject message = new JSONObject();
            message.put("name", name);
            String contentStr = "";
            if (content != null) {
                JSONObject contentJson = new JSONObject();

                try {
                    Iterator<String> iterator = content.keySet().iterator();

                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Object value = content.get(key);
                        contentJson.put(key, value);
                    }

                    contentStr = contentJson.toString();
                } catch (Exception e) {
                }
            }

            message.put("content", contentStr);
            retStr = message.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent even when building the envelope failed; in that case Unity receives an empty
        // string.
        UnityPlayer.UnitySendMessage(UNITY_TARGET_NAME, UNITY_TARGET_HANDLER, retStr);
    }

    /**
     * Passes content through unchanged, so callers that pre-serialize JSON, such as
     * SyncVideoState, end up with it nested as a string.
     */
    public static void send(String name, String content) {
        String retStr = "";

        try {
            JSONObject message = new JSONObject();
            message.put("name", name);
            message.put("content", content);
            retStr = message.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        UnityPlayer.UnitySendMessage(UNITY_TARGET_NAME, UNITY_TARGET_HANDLER, retStr);
    }
}
