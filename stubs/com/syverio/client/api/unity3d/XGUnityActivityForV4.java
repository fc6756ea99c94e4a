/*
 * Stand-in for the client SDK's Unity activity, which can't be had here. onCreate does Unity's
 * part (the current activity) and the SDK's start-up: it hands the SDK the application context
 * and starts the push-message plug-in, with custom messages passed on to Unity.
 */
package com.syverio.client.api.unity3d;

import android.app.Activity;
import android.os.Bundle;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.message.api.MessageHandler;
import com.syverio.client.message.unity3d.IMessageReceiveListener;
import com.unity3d.player.UnityPlayer;

public class XGUnityActivityForV4 extends Activity {

	/** The application part of the plug-in is configured once a process. */
	private static boolean applicationConfigured;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		XGInfo.init(getApplicationContext());
		MessageHandler handler = MessageHandler.getInstance();
		if (!applicationConfigured) {
			applicationConfigured = true;
			handler.getApplicationHandler().configApplication(getApplication());
		}
		handler.getApplicationHandler().setMessageListener(new IMessageReceiveListener() {

			@Override
			public void onReceiveCustomMessage(String message) {
				UnityPlayer.UnitySendMessage(SYVERIO.UNITY_OBJECT, "OnReceiveCustomMessage", message);
			}
		});
		handler.getActivityHandler().configActivity(this);
	}
}
