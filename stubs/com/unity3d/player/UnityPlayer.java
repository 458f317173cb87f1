// Stand-in for the Unity engine's UnityPlayer: the engine is not part of this project. A message to a
// Unity object is written as one log line (tag "Unity") instead of reaching the game's scripts.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + ": " + message);
    }
}
