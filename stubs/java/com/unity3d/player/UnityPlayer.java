package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view (the engine is not rebuilt here). It records the
 * activity it is created for and prints and logs every message sent to the game's scripts.
 */
public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    /**
     * Logged as "object.method message" under the tag UnityPlayer.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        // Delivers nothing, whereas Unity calls the named method on the named GameObject.
        System.out.println("UnitySendMessage " + object + "." + method + " " + message);
        Log.i(TAG, object + "." + method + " " + message);
    }

    public void quit() {
        Log.i(TAG, "quit");
    }
}
