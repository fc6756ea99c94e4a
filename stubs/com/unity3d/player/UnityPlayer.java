/*
 * Stand-in for the Unity engine's player class (the host program, not rebuilt here). It holds the
 * current activity, which the game sets as it starts, and logs each message the Java side sends
 * to a Unity object instead of delivering it to a script.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static final String TAG = "Unity";

	public static Activity currentActivity;

	public static void UnitySendMessage(String object, String method, String message) {
		Log.i(TAG, "UnitySendMessage " + object + "." + method + ": " + message);
	}
}
