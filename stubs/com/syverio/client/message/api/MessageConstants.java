/*
 * Stand-in for the client SDK's message constants, which can't be had here.
 */
package com.syverio.client.message.api;

public class MessageConstants {

	public enum MessageType {
		NOTIFICATION, CUSTOM
	}

	/** What opening a notification does: start the app, an activity, or a URL. */
	public enum MessageOpenType {
		app, activity, url
	}
}
