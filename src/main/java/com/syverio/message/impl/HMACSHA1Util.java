package com.syverio.message.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the registration report: the fields to sign are gathered in a JSONObject, joined in key
 * order as key=value with '&', and the result is HMAC-SHA1 hashed with the app key and hex-encoded.
 */
public class HMACSHA1Util {
	private static final String MAC_NAME = "HmacSHA1";
	private static final String ENCODING = "UTF-8";

	// the value as the body carries it: a null is signed as "null"
	public static void addSignValue(String key, String value, JSONObject jsonObject) throws JSONException {
		jsonObject.put(key, String.valueOf(value));
	}

	/**
	 * The fields sorted by key and joined as key=value with '&', e.g. "a=1&b=2".
	 */
	public static String jsonToStringSign(JSONObject jsonObject) {
		List<String> keys = new ArrayList<String>();
		for (Iterator<String> it = jsonObject.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(key).append('=').append(jsonObject.optString(key));
		}
		return sb.toString();
	}

	public static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey) throws Exception {
		Mac mac = Mac.getInstance(MAC_NAME);
		mac.init(new SecretKeySpec(encryptKey.getBytes(ENCODING), MAC_NAME));
		return mac.doFinal(encryptText.getBytes(ENCODING));
	}

	/**
	 * Two lowercase hex digits per byte.
	 */
	public static StringBuilder bytesToHexString(byte[] src) {
		StringBuilder sb = new StringBuilder();
		for (byte b : src) {
			String hex = Integer.toHexString(b & 0xff);
			if (hex.length() < 2) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb;
	}
}
