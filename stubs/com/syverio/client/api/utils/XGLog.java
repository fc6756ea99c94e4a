/*
 * Stand-in for the client SDK's logger, which can't be had here: writes to the Android log.
 */
package com.syverio.client.api.utils;

import android.util.Log;

public class XGLog {

	public static final String TAG = "SYVERIO";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}
}
