/*
 * Reads the url entry of the message.properties asset into the static URL field, which
 * MessageMonitor posts to.
 */
package com.syverio.message.impl;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class XGAssetsUtil {
	private static final String CONFIG_NAME = "message.properties";
	
	public static String URL = null;
	
	public static String getUrlConfig(Context context) {
		Properties pro = new Properties();
		try {
			InputStream is = context.getAssets().open(CONFIG_NAME);
			try {
				pro.load(is);
			} finally {
				is.close();
			}
	        // A missing key sets URL to null, while a missing file leaves URL unchanged; the
	        // method returns null in either case.
	        URL = pro.getProperty("url", null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
    }
}
