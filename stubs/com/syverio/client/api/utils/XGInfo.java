/*
 * Stand-in for the client SDK's app information, which can't be had here. Channel id, app id and
 * app key come from the manifest's meta-data, the rest from the package manager, read on each
 * call. Until the SDK is handed a Context, every getter returns null.
 */
package com.syverio.client.api.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class XGInfo {

	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static String getChannelId() {
		return getMetaData("XG_CHANNEL_ID");
	}

	public static String getXGAppId() {
		return getMetaData("XG_APP_ID");
	}

	public static String getXGAppKey() {
		return getMetaData("XG_APP_KEY");
	}

	public static String getAppVersion() {
		PackageInfo info = getPackageInfo();
		return info == null ? null : info.versionName;
	}

	public static String getAppVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? null : String.valueOf(info.versionCode);
	}

	public static String getPackageName() {
		return context == null ? null : context.getPackageName();
	}

	private static PackageInfo getPackageInfo() {
		if (context == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			XGLog.e("package info error.", e);
			return null;
		}
	}

	/** A numeric meta-data value comes back as its text. */
	private static String getMetaData(String name) {
		if (context == null) {
			return null;
		}
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(name);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			XGLog.e("meta-data error.", e);
			return null;
		}
	}
}
