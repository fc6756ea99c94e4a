/*
 * Stand-in for the push service's Xiaomi channel, which can't be had here: it is available on a
 * Xiaomi build, and registration is logged under the tag "MiPushRegistar".
 */
package com.umeng.message;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class MiPushRegistar {

	public static final String TAG = "MiPushRegistar";

	public static boolean checkDevice(Context context) {
		return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static void register(Context context, String appId, String appKey) {
		Log.i(TAG, "register " + context.getPackageName() + " with app id " + appId);
	}
}
