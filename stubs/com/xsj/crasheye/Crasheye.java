/*
 * Stand-in for the crash reporting service, which can't be had here. Start-up is only logged.
 */
package com.xsj.crasheye;

import android.content.Context;
import android.util.Log;

public class Crasheye {

	public static void initWithMonoNativeHandle(Context context, String appKey) {
		Log.i("Crasheye", "init for " + context.getPackageName() + " with key " + appKey);
	}
}
