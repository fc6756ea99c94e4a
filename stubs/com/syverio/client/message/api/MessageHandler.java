/*
 * Stand-in for the client SDK's message hub, which can't be had here. It holds the push-message
 * plug-in's three parts and records and logs each push event the monitor reports.
 */
package com.syverio.client.message.api;

import com.syverio.client.api.entity.PushInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.message.callback.IMessageMonitor;
import com.syverio.message.impl.MessageActivityHandler;
import com.syverio.message.impl.MessageApplicationHandler;
import com.syverio.message.impl.MessageMonitor;

import java.util.ArrayList;
import java.util.List;

public class MessageHandler {

	private static MessageHandler instance;

	private final IMessageApplicationHandler applicationHandler = new MessageApplicationHandler();
	private final IMessageActivityHandler activityHandler = new MessageActivityHandler();
	private final IMessageMonitor monitor = new MessageMonitor();
	private final List<PushInfo> pushInfos = new ArrayList<PushInfo>();

	public static synchronized MessageHandler getInstance() {
		if (instance == null) {
			instance = new MessageHandler();
		}
		return instance;
	}

	public IMessageApplicationHandler getApplicationHandler() {
		return applicationHandler;
	}

	public IMessageActivityHandler getActivityHandler() {
		return activityHandler;
	}

	public IMessageMonitor getMonitor() {
		return monitor;
	}

	public void onPushMessage(PushInfo info) {
		pushInfos.add(info);
		XGLog.i("push message : " + info);
	}

	/** Every push event recorded so far, oldest first. */
	public List<PushInfo> getPushInfos() {
		return new ArrayList<PushInfo>(pushInfos);
	}
}
