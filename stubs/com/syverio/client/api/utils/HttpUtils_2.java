/*
 * Stand-in for the client SDK's HTTP helper, which can't be had here: a plain POST over
 * HttpURLConnection, which honours the http.proxyHost/http.proxyPort setting. It runs on the
 * calling thread.
 */
package com.syverio.client.api.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils_2 {

	/**
	 * Posts body to url, as JSON when isJson is set, else as form data, and calls back with the
	 * status code and the response text, or with -1 and the error when the request fails.
	 */
	public static void executeHttpPost(String url, String body, boolean isJson, IHttpExecuteCallback callback) {
		int code;
		String data;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", isJson ? "application/json; charset=utf-8"
					: "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			data = in == null ? "" : readAll(in);
		} catch (Exception e) {
			XGLog.e("http post to " + url + " failed.", e);
			code = -1;
			data = String.valueOf(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (callback != null) {
			callback.callback(code, data);
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
