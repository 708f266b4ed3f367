/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the host engine, not rebuilt here).
 * Holds the current activity as Unity does and logs each message sent to the game under one tag,
 * so that a run or a test reads what reached Unity from the log.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** Log tag of every message that the plug-in sends to the game. */
    public static final String TAG = "UnitySendMessage";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + ": " + message);
    }
}
