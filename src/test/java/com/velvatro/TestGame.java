/*
 * Test harness for driving BaseActivity. Messages to the game are recovered from UnityPlayer log
 * lines, so every list from sent() grows over a test. Tests therefore compare counts and take the
 * newest entry of a name.
 */
package com.velvatro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches the game as the system does and reads what it sends to the game's scripts.
 */
public final class TestGame {
    private TestGame() {
    }

    public static BaseActivity launch(Uri data) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setData(data);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        // Idling after setup runs the work the activity posted while starting, so tests see a
        // finished launch.
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The content of every message of this name sent so far, oldest first.
     */
    public static List<String> sent(String name) throws Exception {
        List<String> contents = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.startsWith("UIContainer.OnNativePluginMessage ")) {
                // The JSON starts after the prefix's trailing space, the first space in the line.
                // A line ending {"name":"X","content":"1"} gives content 1 for name X.
                JSONObject message = new JSONObject(item.msg.substring(item.msg.indexOf(' ') + 1));
                if (name.equals(message.getString("name"))) {
                    contents.add(message.getString("content"));
                }
            }
        }
        return contents;
    }

    /**
     * Waits up to ten seconds for a message of this name from another thread.
     */
    public static String await(String name) throws Exception {
        // Checks 100 times, 100 ms apart; the newest content is returned, or null after about ten
        // seconds.
        for (int i = 0; i < 100 && sent(name).isEmpty(); i++) {
            Thread.sleep(100);
        }
        List<String> contents = sent(name);
        return contents.isEmpty() ? null : contents.get(contents.size() - 1);
    }
}
