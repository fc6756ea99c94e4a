/*
 * Implements the monitor that MessageHandler calls on push events. onStartMsgPush binds the user
 * id as an exclusive alias and signs a set of app and device fields with HMAC-SHA1, keyed by the
 * app key. It then posts those fields, with the signature, as JSON to the url loaded by
 * XGAssetsUtil. The receive, open and dismiss callbacks each copy fields of the static
 * MessageApplicationHandler._msg into a PushInfo and pass it to MessageHandler.onPushMessage. The
 * tag callbacks do nothing.
 */
package com.syverio.message.impl;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.entity.PushInfo;
import com.syverio.client.api.utils.HttpUtils_2;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.message.api.MessageConstants.MessageOpenType;
import com.syverio.client.message.api.MessageConstants.MessageType;
import com.syverio.client.message.api.MessageHandler;
import com.syverio.client.message.callback.IMessageMonitor;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageMonitor implements IMessageMonitor {
			
	@Override
	@SuppressLint("SimpleDateFormat")
	public void onStartMsgPush(String uid, String deviceToken) {
		// The channel id serves as the alias type here, the same value that is sent as aliasType
		// in the body below.
		MessageHandler.getInstance().getActivityHandler().addExclusiveAlias(uid, XGInfo.getChannelId());
		String appId = XGInfo.getXGAppId();
		String umsdkVersion = "2.6.0";
		String appVersionCode = XGInfo.getAppVersionCode();
		String appVersionName = XGInfo.getAppVersion();
		String alias = uid;
		String aliasType = XGInfo.getChannelId();
		String packageName = XGInfo.getPackageName();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The timestamp uses the device's default time zone, to second precision.
		String timestamp = format.format(new Date());

		JSONObject signjsonObj = new JSONObject();
		try
		{
			// Every body field except sign is collected here through HMACSHA1Util.addSignValue
			// before signing.
			HMACSHA1Util.addSignValue("appId", appId, signjsonObj);
			HMACSHA1Util.addSignValue("umsdkVersion", umsdkVersion, signjsonObj);
			HMACSHA1Util.addSignValue("appVersionCode", appVersionCode, signjsonObj);
			HMACSHA1Util.addSignValue("appVersionName", appVersionName, signjsonObj);
			HMACSHA1Util.addSignValue("alias", alias, signjsonObj);
			HMACSHA1Util.addSignValue("deviceToken", deviceToken, signjsonObj);
			HMACSHA1Util.addSignValue("aliasType", aliasType, signjsonObj);
			HMACSHA1Util.addSignValue("packageName", packageName, signjsonObj);
			HMACSHA1Util.addSignValue("timestamp", timestamp, signjsonObj);
			HMACSHA1Util.addSignValue("platform", "android", signjsonObj);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		// jsonToStringSign turns the collected fields into the signed text. The hex form of its
		// HMAC-SHA1 digest, keyed by XGInfo.getXGAppKey(), becomes sign.
		String signText = HMACSHA1Util.jsonToStringSign(signjsonObj);
		Log.i("xgmessage", "sign text is: " + signText);
		// Stays empty if signing throws, and the request is still sent with that empty sign.
		String sign = "";
		try
		{
			byte[] signBytes = HMACSHA1Util.HmacSHA1Encrypt(signText, XGInfo.getXGAppKey());
			sign = HMACSHA1Util.bytesToHexString(signBytes).toString();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		Log.i("xgmessage", "sign is: " + sign);
		//拼接body
		StringBuffer body = new StringBuffer();
		// The body is built by hand in a fixed field order; each value is written as a quoted
		// string, and platform is fixed to android.
		body.append("{");
		body.append("\"appId\":\"" + appId + "\",");
		body.append("\"umsdkVersion\":\"" + umsdkVersion + "\",");
		body.append("\"appVersionCode\":\"" + appVersionCode + "\",");
		body.append("\"appVersionName\":\"" + appVersionName + "\",");
		body.append("\"deviceToken\":\"" + deviceToken + "\",");
		body.append("\"alias\":\"" + alias + "\",");
		body.append("\"aliasType\":\"" + aliasType + "\",");
		body.append("\"packageName\":\"" + packageName + "\",");
		body.append("\"timestamp\":\"" + timestamp + "\",");
		body.append("\"sign\":\"" + sign + "\",");
		body.append("\"platform\":\"android\"");
		body.append("}");

		Log.i("xgmessage", "body is: " + body);
		//获取url地址
		String url = XGAssetsUtil.URL;
		// An empty URL is only logged; the post below still runs with it.
		if (TextUtils.isEmpty(url)) {
			XGLog.e("url is null");
		}

		XGLog.i("send msg to" + url + ", body is " + body);

		// post the request
		HttpUtils_2.executeHttpPost(url, body.toString(), true, new IHttpExecuteCallback() {
			@Override
			public void callback(int code, String data) {
				XGLog.i("receive message return, code : " + code + ", data : " + data);
			}
		});
	}

	@Override
	public void onAddTag(String[] tags) {
	}

	@Override
	public void onDelTag(String[] tags) {
	}

	@Override
	public void onUpdateTag(String[] tags) {
	}

	@Override
	public void onListTag(String[] tags) {
	}

	@Override
	public void onReceiveMessage(MessageType type) {
		PushInfo info = new PushInfo();
		// Requires MessageApplicationHandler._msg to be set. The handler callbacks assign it
		// before calling the monitor; if it is still null, this throws NullPointerException.
		info.setMsgId(MessageApplicationHandler._msg.msg_id);
		info.setAlias(MessageApplicationHandler._msg.alias);
		info.setMsgType(type.toString());
		// The message's task_id is stored as the process value.
		info.setProcess(MessageApplicationHandler._msg.task_id);
		info.setAfterOpen(MessageApplicationHandler._msg.after_open);
		info.setAliasType(XGInfo.getChannelId());
		info.setDeviceToken(SYVERIO.getInstance().getDeviceToken());
		MessageHandler.getInstance().onPushMessage(info);
	}

	@Override
	public void onOpenMessage(MessageType type, MessageOpenType openType) {
		// Builds the same PushInfo as onReceiveMessage; openType is not stored in it.
		PushInfo info = new PushInfo();
		info.setMsgId(MessageApplicationHandler._msg.msg_id);
		info.setAlias(MessageApplicationHandler._msg.alias);
		info.setMsgType(type.toString());
		info.setProcess(MessageApplicationHandler._msg.task_id);
		info.setAfterOpen(MessageApplicationHandler._msg.after_open);
		info.setAliasType(XGInfo.getChannelId());
		info.setDeviceToken(SYVERIO.getInstance().getDeviceToken());
		MessageHandler.getInstance().onPushMessage(info);		
	}

	@Override
	public void onDismissMessage(MessageType type) {
		// Uses the same PushInfo fields as onReceiveMessage, with type naming the message kind.
		PushInfo info = new PushInfo();
		info.setMsgId(MessageApplicationHandler._msg.msg_id);
		info.setAlias(MessageApplicationHandler._msg.alias);
		info.setMsgType(type.toString());
		info.setProcess(MessageApplicationHandler._msg.task_id);
		info.setAfterOpen(MessageApplicationHandler._msg.after_open);
		info.setAliasType(XGInfo.getChannelId());
		info.setDeviceToken(SYVERIO.getInstance().getDeviceToken());
		MessageHandler.getInstance().onPushMessage(info);		
	}
}
