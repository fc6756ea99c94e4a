/*
 * Stand-in for the push service's handler of opened and dismissed notifications, which can't be
 * had here. An opened notification goes to the method its after_open names; the defaults launch
 * the app, open the URL or open the activity.
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	private static final String TAG = "UmengNotificationClick";

	public void handleMessage(Context context, UMessage msg) {
		if (UMessage.NOTIFICATION_GO_APP.equals(msg.after_open)) {
			launchApp(context, msg);
		} else if (UMessage.NOTIFICATION_GO_URL.equals(msg.after_open)) {
			openUrl(context, msg);
		} else if (UMessage.NOTIFICATION_GO_ACTIVITY.equals(msg.after_open)) {
			openActivity(context, msg);
		} else if (UMessage.NOTIFICATION_GO_CUSTOM.equals(msg.after_open)) {
			dealWithCustomAction(context, msg);
		} else {
			Log.w(TAG, "unknown after_open : " + msg.after_open);
		}
	}

	public void launchApp(Context context, UMessage msg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			start(context, intent);
		}
	}

	public void openUrl(Context context, UMessage msg) {
		if (!TextUtils.isEmpty(msg.url)) {
			start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(msg.url)));
		}
	}

	public void openActivity(Context context, UMessage msg) {
		if (!TextUtils.isEmpty(msg.activity)) {
			start(context, new Intent().setClassName(context, msg.activity));
		}
	}

	public void dealWithCustomAction(Context context, UMessage msg) {
		Log.i(TAG, "custom action : " + msg.custom);
	}

	public void dismissNotification(Context context, UMessage msg) {
		Log.i(TAG, "dismissed : " + msg.msg_id);
	}

	private void start(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
