package com.velvatro.util;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Every message reaches the Unity object UIContainer through its OnNativePluginMessage method as
 * {"name":...,"content":...}.
 */
public class UnityMessage {
    private static final String UNITY_TARGET_NAME = "UIContainer";
    private static final String UNITY_TARGET_HANDLER = "OnNativePluginMessage";

    public UnityMessage() {
    }

    public static void send(String name, HashMap<String, Object> content) {
        String retStr = "";

        try {
            JSONObject job1 = new JSONObject();
            job1.put("name", name);
            String jStr = "";
            if (content != null) {
                JSONObject job = new JSONObject();

                try {
                    Iterator<String> iterator = content.keySet().iterator();

                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Object value = content.get(key);
                        job.put(key, value);
                    }

                    jStr = job.toString();
                } catch (Exception e) {
                }
            }

            // Content is the map serialized as a JSON string nested inside the outer object. It is
            // "" when the map is null or serializing fails.
            job1.put("content", jStr);
            retStr = job1.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        UnityPlayer.UnitySendMessage(UNITY_TARGET_NAME, UNITY_TARGET_HANDLER, retStr);
    }

    public static void send(String message, String content) {
        String retStr = "";

        try {
            JSONObject job = new JSONObject();
            job.put("name", message);
            job.put("content", content);
            retStr = job.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If building the JSON fails, an empty string is still sent.
        UnityPlayer.UnitySendMessage(UNITY_TARGET_NAME, UNITY_TARGET_HANDLER, retStr);
    }
}
