/*
 * Stand-in for the iFlytek speech SDK (a cloud service that can't be had here): the SDK's
 * utility, which must exist before a recognizer or synthesizer is created.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private static SpeechUtility sUtility;

	// params: "key=value,..." (appid, engine and voice settings); the stand-in needs none of them
	public static synchronized SpeechUtility createUtility(Context context, String params) {
		sUtility = new SpeechUtility();
		return sUtility;
	}

	static synchronized SpeechUtility getUtility() {
		return sUtility;
	}

	public boolean destroy() {
		synchronized (SpeechUtility.class) {
			if (sUtility == this) {
				sUtility = null;
			}
		}
		return true;
	}
}
