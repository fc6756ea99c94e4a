/*
 * Saves the switch status and the service URL in one private preferences file, and reads them
 * back. load opens the same named file for every call. isVoiceSwitchOn treats only a saved status
 * of 1 as on.
 */
package com.peldevik.sdk.plug.util;

import android.content.Context;
import android.content.SharedPreferences;

/**插件保存的开关状态与客服地址*/
public class PlugPrefs {

	private static final String PREFS_NAME = "cmge_plug_sdk";

	private static final String KEY_SWITCH_STATUS = "switch_status";

	private static final String KEY_SERVICE_URL = "service_url";

	/** The status the switch service gives when the voice switch is on. */
	private static final int SWITCH_ON = 1;

	public static SharedPreferences load(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Off until a status has been saved. */
	public static boolean isVoiceSwitchOn(Context context) {
		return load(context).getInt(KEY_SWITCH_STATUS, -1) == SWITCH_ON;
	}

	public static String getServiceUrl(Context context) {
		// Returns null until saveServiceUrl has run, which callers can use to tell that no init
		// has succeeded.
		return load(context).getString(KEY_SERVICE_URL, null);
	}

	public static void saveSwitchStatus(Context context, int status) {
		// commit writes synchronously on the calling thread, so the value is on disk before this
		// method returns.
		load(context).edit().putInt(KEY_SWITCH_STATUS, status).commit();
	}

	public static void saveServiceUrl(Context context, String serviceUrl) {
		// A null URL is stored as given, and reading it back then yields the null default.
		load(context).edit().putString(KEY_SERVICE_URL, serviceUrl).commit();
	}
}
