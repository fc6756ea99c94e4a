/*
 * Checks whether a connected network is active and builds an Apache HTTP client on that check. The
 * client has connect and read timeouts, a pooling connection manager, and the system default proxy
 * when one is configured. getHttpClient returns null when isNetworkAvailable reports no
 * connection, so every caller must check for null before sending.
 */
package com.peldevik.sdk.plug.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**网络工具*/
public class NetHelper {

	/**
	 * Both timeouts are in milliseconds, so each is 10 seconds.
	 */
	private static final int CONNECT_TIMEOUT = 10000;

	private static final int READ_TIMEOUT = 10000;

	/**当前是否有已连接的网络*/
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service, the device counts as offline.
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A missing active network, or one that is not yet connected, counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 无网络时返回 null
	 * The client goes through the system proxy when one is set.
	 * */
	public static HttpClient getHttpClient(Context context) {
		if (!isNetworkAvailable(context))
			return null;
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
		// A pool lets a retry run while an unread earlier reply still holds its connection.
		DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
		// A null or empty default host means no proxy is set, and the client then connects
		// directly.
		String proxyHost = Proxy.getDefaultHost();
		if (proxyHost != null && proxyHost.length() > 0) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(proxyHost, Proxy.getDefaultPort()));
		}
		return client;
	}
}
