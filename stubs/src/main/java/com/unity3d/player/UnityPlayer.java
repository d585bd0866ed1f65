/*
 * Stand-in for Unity's UnityPlayer (the Unity engine is not rebuilt here): the game's activity,
 * and messages to the game's objects, handed to the receiver that the host's part registers, or
 * logged.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /**
     * Null until set; in Unity the player sets it.
     */
    public static Activity currentActivity = null;
    public static MessageReceiver receiver = null;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        if (receiver != null) {
            receiver.receive(gameObject, method, message);
        } else {
            Log.i("Unity", gameObject + "." + method + "(" + message + ")");
        }
    }

    public interface MessageReceiver {
        void receive(String gameObject, String method, String message);
    }
}
