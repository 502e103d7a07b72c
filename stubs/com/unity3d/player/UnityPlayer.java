// Stand-in for Unity's engine (com.unity3d.player.UnityPlayer), which a game brings; Unity is not rebuilt here.
// It keeps the running activity and writes every message the engine would receive as one log line.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Logs "object.method message" under the tag "Unity". */
    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + " " + message);
    }
}
