package com.velberia.KGSpeakerEx.log;

import android.util.Log;

/**
 * The voice module's logging, at info level.
 */
public class Logger {

	public static void logInfo(String tag, String message) {
		Log.i(tag, message);
	}
}
