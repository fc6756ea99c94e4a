/*
 * Stand-in for the client SDK's HTTP callback, which can't be had here.
 */
package com.syverio.client.api.utils;

public interface IHttpExecuteCallback {

	/** code is the HTTP status, or -1 when the request failed; data is the response text. */
	void callback(int code, String data);
}
