/*
 * Stand-in for the push service's unregistration callback, which can't be had here.
 */
package com.umeng.message;

public interface IUmengUnregisterCallback {

	void onUnregistered(String registrationId);
}
