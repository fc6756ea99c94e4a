/*
 * Stand-in for the client SDK's listener of custom push messages, which can't be had here.
 */
package com.syverio.client.message.unity3d;

public interface IMessageReceiveListener {

	/** message is the JSON of the message's title, text, custom and extra. */
	void onReceiveCustomMessage(String message);
}
