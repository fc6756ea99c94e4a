/*
 * Stand-in for the push service's message tracking, which can't be had here: each event is
 * logged under the tag "UTrack".
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {

	public static final String TAG = "UTrack";

	private static UTrack instance;

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	public void trackMsgClick(UMessage msg) {
		Log.i(TAG, "message click : " + msg.msg_id);
	}

	public void trackMsgDismissed(UMessage msg) {
		Log.i(TAG, "message dismissed : " + msg.msg_id);
	}
}
