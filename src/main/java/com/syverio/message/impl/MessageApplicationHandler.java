/*
 * Installs push message handlers and notification-click handlers on the application's PushAgent.
 * Each callback stores the current message in the static _msg before reporting to MessageHandler's
 * monitor, because MessageMonitor reads _msg to build its PushInfo. Custom messages are also
 * turned into JSON and passed to the listener. setMessageListener must run before any custom
 * message arrives, since dealWithCustomMessage calls the listener without a null check.
 */
package com.syverio.message.impl;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.umeng.message.MiPushRegistar;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.message.api.IMessageApplicationHandler;
import com.syverio.client.message.api.MessageConstants.MessageOpenType;
import com.syverio.client.message.api.MessageConstants.MessageType;
import com.syverio.client.message.api.MessageHandler;
import com.syverio.client.message.unity3d.IMessageReceiveListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageApplicationHandler implements IMessageApplicationHandler {
	private IMessageReceiveListener listener;

	/**
	 * Holds the last message seen by any handler callback. It is shared with MessageMonitor, which
	 * reads it, and stays null until the first callback.
	 */
	public static UMessage _msg;
	
	@Override
	public void configApplication(final Application app) {
		XGLog.d("message handler config application start");
		PushAgent mPushAgent = PushAgent.getInstance(app);
		mPushAgent.setDebugMode(true);
		UmengMessageHandler messageHandler = new UmengMessageHandler() {

			@Override
			public void dealWithNotificationMessage(Context context, UMessage msg) {
				XGLog.d("receive message, type is notification, message is " + msg);
				_msg = msg;
				// super builds and shows the notification. SYVERIO then receives only msg.custom,
				// and the monitor is told last, after _msg has been set.
				super.dealWithNotificationMessage(context, msg);
				SYVERIO.getInstance().dealWithNotificationMessage(msg.custom);
				MessageHandler.getInstance().getMonitor().onReceiveMessage(MessageType.NOTIFICATION);
			}

			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				XGLog.d("receive message, type is custom, message is " + msg);
				_msg = msg;
				MessageHandler.getInstance().getMonitor().onReceiveMessage(MessageType.CUSTOM);
				String custom = msg.custom; 
				Map<String, String> extra = msg.extra; 
				String text = msg.text; 
				String title = msg.title;
				
				SYVERIO.getInstance().dealWithCustomMessage(msg.custom);
				// The listener receives title, text, custom and extra as one JSON string built by
				// toMessageJson.
				listener.onReceiveCustomMessage(toMessageJson(title, text, custom, extra));
				// new Handler() binds to the calling thread's Looper. The posted task runs later
				// on that thread, where it tracks the message through UTrack and shows msg.custom
				// in a long Toast.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						boolean clicked = true;
						if(clicked){
							UTrack.getInstance(app.getApplicationContext()).trackMsgClick(msg);
						}
						else{
							UTrack.getInstance(app.getApplicationContext()).trackMsgDismissed(msg);
						}
						Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public Notification getNotification(Context context, UMessage msg) {
				// Only records _msg; the notification itself comes from the superclass.
				_msg = msg;
				return super.getNotification(context, msg);
			}
		};
		mPushAgent.setMessageHandler(messageHandler);

		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

			@Override
			public void launchApp(Context context, UMessage msg) {
				XGLog.d("open message, type is notification(launchApp), message is " + msg);
				// Each click override calls super first, then records _msg, forwards the action
				// name and message text to SYVERIO, and reports its open type to the monitor.
				super.launchApp(context, msg);
				_msg = msg;
				SYVERIO.getInstance().dealWithCustomActions("launchApp", msg.toString());
				MessageHandler.getInstance().getMonitor().onOpenMessage(MessageType.NOTIFICATION, MessageOpenType.app);
			}

			@Override
			public void openActivity(Context context, UMessage msg) {
				XGLog.d("open message, type is notification(openActivity), message is " + msg);
				super.openActivity(context, msg);
				_msg = msg;
				SYVERIO.getInstance().dealWithCustomActions("openActivity", msg.toString());
				MessageHandler.getInstance().getMonitor().onOpenMessage(MessageType.NOTIFICATION, MessageOpenType.activity);
			}

			@Override
			public void openUrl(Context context, UMessage msg) {
				XGLog.d("open message, type is notification(openUrl), message is " + msg);
				super.openUrl(context, msg);
				_msg = msg;
				SYVERIO.getInstance().dealWithCustomActions("openUrl", msg.toString());
				MessageHandler.getInstance().getMonitor().onOpenMessage(MessageType.NOTIFICATION, MessageOpenType.url);
			}

			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				// Unlike the other click overrides, this one makes no super call and no monitor
				// report.
				_msg = msg;
				SYVERIO.getInstance().dealWithCustomActions("dealWithCustomAction", msg.toString());
			}
			
			@Override
			public void dismissNotification(Context context, UMessage msg) {
				XGLog.d("dismiss message, type is notification, message is " + msg);
				_msg = msg;
				// A dismissal is reported to the monitor only; SYVERIO is not told.
				MessageHandler.getInstance().getMonitor().onDismissMessage(MessageType.NOTIFICATION);
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
		//注册小米
		if (MiPushRegistar.checkDevice(app)) {
			MiPushRegistar.register(app, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY"); 
		}
		XGLog.d("message handler config application end");
	}

	@Override
	public void setMessageListener(IMessageReceiveListener listener) {
		// Stored for dealWithCustomMessage; a replacement takes effect from the next custom
		// message.
		this.listener = listener;
	}
	
	private String toMessageJson(String title, String text, String custom, Map<String, String> extra) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("title", title);
			jo.put("text", text);
			// Null or blank custom text, e.g. "   ", becomes "". Title and text are put as given,
			// and JSONObject.put removes the key when the value is null.
			jo.put("custom", custom == null || custom.trim().length()==0 ? "" : custom);
			if (extra==null)
				extra = new HashMap<String, String>();
			// A null extra becomes an empty map, so "extra" is always present, at least as {}.
			jo.put("extra", new JSONObject(extra));
		} catch (JSONException e) {
			XGLog.e("toResultJson error.", e);
		}
		return jo.toString();
	}
}
