/*
 * Stand-in for the client SDK's message API at application level, which can't be had here; the
 * push-message plug-in implements it.
 */
package com.syverio.client.message.api;

import android.app.Application;

import com.syverio.client.message.unity3d.IMessageReceiveListener;

public interface IMessageApplicationHandler {

	void configApplication(Application app);

	void setMessageListener(IMessageReceiveListener listener);
}
