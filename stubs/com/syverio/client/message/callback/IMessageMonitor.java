/*
 * Stand-in for the client SDK's push event monitor, which can't be had here; the push-message
 * plug-in implements it.
 */
package com.syverio.client.message.callback;

import com.syverio.client.message.api.MessageConstants.MessageOpenType;
import com.syverio.client.message.api.MessageConstants.MessageType;

public interface IMessageMonitor {

	void onStartMsgPush(String uid, String deviceToken);

	void onAddTag(String[] tags);

	void onDelTag(String[] tags);

	void onUpdateTag(String[] tags);

	void onListTag(String[] tags);

	void onReceiveMessage(MessageType type);

	void onOpenMessage(MessageType type, MessageOpenType openType);

	void onDismissMessage(MessageType type);
}
