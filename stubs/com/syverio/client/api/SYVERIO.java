/*
 * Stand-in for the game's client SDK entry point, which can't be had here. It answers the channel
 * id from the manifest, keeps the push device token, and hands push events on to Unity.
 */
package com.syverio.client.api;

import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class SYVERIO {

	/** The Unity object that receives the SDK's messages. */
	public static final String UNITY_OBJECT = "SYVERIOSDK";

	private static SYVERIO instance;

	private String deviceToken;

	public static synchronized SYVERIO getInstance() {
		if (instance == null) {
			instance = new SYVERIO();
		}
		return instance;
	}

	/** The manifest's XG_CHANNEL_ID; null until the SDK has a Context. */
	public String getChannelId() {
		return XGInfo.getChannelId();
	}

	public void dealWithDeviceToken(String token) {
		deviceToken = token;
		XGLog.i("device token : " + token);
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void dealWithCustomActions(String action, String message) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("action", action);
			jo.put("message", message);
		} catch (JSONException e) {
			XGLog.e("custom action error.", e);
		}
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnCustomActions", jo.toString());
	}

	public void dealWithNotificationMessage(String custom) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnNotificationMessage", custom);
	}

	public void dealWithCustomMessage(String custom) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnCustomMessage", custom);
	}
}
