package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's player, which loads the plug-in: the activity Unity runs in, and the
 * messages sent to game objects, which are logged (tag "Unity").
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * This stub only logs "gameObject.method(message)"; Unity's player sends the message to the
     * named game object.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
