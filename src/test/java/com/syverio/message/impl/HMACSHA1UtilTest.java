/*
 * Checks the signing helpers against fixed values. Fields are joined in sorted key order, and a
 * null value is signed as the text null. The MAC comes out as lowercase hex with every byte padded
 * to two digits.
 */
package com.syverio.message.impl;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

/** The signing rules the report service checks. */
public class HMACSHA1UtilTest {

	@Test
	public void signStringSortsFieldsByName() throws Exception {
		JSONObject fields = new JSONObject();
		HMACSHA1Util.addSignValue("umsdkVersion", "2.6.0", fields);
		HMACSHA1Util.addSignValue("alias", "u 1", fields);
		HMACSHA1Util.addSignValue("appId", "tg100001", fields);
		HMACSHA1Util.addSignValue("deviceToken", null, fields);
		// Keys are compared character by character, so alias comes before appId because l precedes
		// p; the space in u 1 is kept as it is.
		assertEquals("alias=u 1&appId=tg100001&deviceToken=null&umsdkVersion=2.6.0", HMACSHA1Util.jsonToStringSign(fields));
	}

	@Test
	public void hmacInLowercaseHex() throws Exception {
		// RFC 2202, HMAC-SHA1 test case 2.
		byte[] mac = HMACSHA1Util.HmacSHA1Encrypt("what do ya want for nothing?", "Jefe");
		assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", HMACSHA1Util.bytesToHexString(mac).toString());
		// Bytes 0 and 15 need the padding zero, giving 00 and 0f, and 0xab shows that each byte is
		// read as unsigned.
		assertEquals("000fab", HMACSHA1Util.bytesToHexString(new byte[] { 0, 15, (byte) 0xab }).toString());
	}
}
