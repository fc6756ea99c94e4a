/*
 * Static helpers that read device identifiers, network state, package version and screen size from
 * Android system services. Many getters return "" or -1 when the context is null or the service
 * call throws, and they log under the tag KGQcTools. Network reporting runs in layers:
 * getNetworkClass maps a telephony network type to a class code, and getNetWorkType picks WiFi,
 * WAP or that class from the active connection. getKGNetWorkType turns the code into a label and,
 * for mobile classes, appends the code that getProvidersName derives from the IMSI prefix.
 */
package com.velberia.kgqctools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public class KGDeviceInfo {

	/**
	 * getNetWorkType returns these values, and getKGNetWorkType switches on them.
	 */
	private static final int NETWORK_CLASS_2_G = 1;

	private static final int NETWORK_CLASS_3_G = 2;

	private static final int NETWORK_CLASS_4_G = 3;

	private static final int NETWORK_CLASS_UNKNOWN = 0;

	// WAP
	private static final int NETWORK_CLASS_WAP = 5;

	private static final int NETWORK_CLASS_WIFI = 4;

	/**
	 * These numbers match the TelephonyManager network type values, because getNetworkClass
	 * switches on the raw result of getNetworkType().
	 */
	public static final int NETWORK_TYPE_1xRTT = 7;

	// CDMA
	public static final int NETWORK_TYPE_CDMA = 4;

	// EDGE
	public static final int NETWORK_TYPE_EDGE = 2;

	public static final int NETWORK_TYPE_EHRPD = 14;

	public static final int NETWORK_TYPE_EVDO_0 = 5;

	public static final int NETWORK_TYPE_EVDO_A = 6;

	public static final int NETWORK_TYPE_EVDO_B = 12;

	// GPRS
	public static final int NETWORK_TYPE_GPRS = 1;

	public static final int NETWORK_TYPE_HSDPA = 8;

	public static final int NETWORK_TYPE_HSPA = 10;

	public static final int NETWORK_TYPE_HSPAP = 15;

	public static final int NETWORK_TYPE_HSUPA = 9;

	public static final int NETWORK_TYPE_IDEN = 11;

	public static final int NETWORK_TYPE_LTE = 13;

	// 3G
	public static final int NETWORK_TYPE_UMTS = 3;

	// Unknown
	public static final int NETWORK_TYPE_UNKNOWN = 0;

	public static String getDeviceId(Context context) {
		String str = "";
		if (context == null) {
			Log.w("KGQcTools", "context is null! ");
			str = "";
		} else {
			try {
				TelephonyManager manager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				str = manager.getDeviceId();
			} catch (RuntimeException e) {
				str = "";
				Log.w("KGQcTools",
						"Couldn't retrieve DeviceId for : "
								+ context.getPackageName(), e);
			}
			// After the catch block assigns the literal "", this identity check succeeds, so a
			// failed telephony lookup returns the Wi-Fi MAC instead.
			if (str == "") {
				str = getMac(context);
			}
		}
		return str;
	}

	public static String getDeviceIdEx(Context context) {
		String str = "";
		if (context == null) {
			Log.w("KGQcTools", "context is null! ");
			str = "";
		} else {
			try {
				TelephonyManager manager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				str = manager.getDeviceId();
				// Joins the device ID and the MAC into one string; if getDeviceId throws, str
				// stays "" and no MAC is added.
				str += getMac(context);
			} catch (RuntimeException e) {
				Log.w("KGQcTools",
						"Couldn't retrieve DeviceId for : "
								+ context.getPackageName(), e);
			}
		}
		return str;
	}

	public static String getIccid(Context context) {
		String str = "";
		if (context == null) {
			Log.w("KGQcTools", "context is null! ");
			str = "";
		} else {
			try {
				TelephonyManager manager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// Reads the SIM serial number; any RuntimeException yields "".
				str = manager.getSimSerialNumber();
			} catch (RuntimeException e) {
				str = "";
				Log.w("KGQcTools",
						"Couldn't retrieve DeviceId for : "
								+ context.getPackageName(), e);
			}
		}
		return str;
	}

	public static String getImei(Context context) {
		String str = "";
		if (context == null) {
			Log.w("KGQcTools", "context is null! ");
			str = "";
		} else {
			try {
				TelephonyManager manager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				str = manager.getDeviceId();
			} catch (RuntimeException e) {
				str = "";
				Log.w("KGQcTools",
						"Couldn't retrieve DeviceId for : "
								+ context.getPackageName(), e);
			}
		}
		return str;
	}

	public static String getImsi(Context context) {
		String str = "";
		if (context == null) {
			Log.w("KGQcTools", "context is null! ");
			str = "";
		} else {
			try {
				TelephonyManager manager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// Reads the subscriber ID; getProvidersName classifies the carrier by the prefix
				// of this value.
				str = manager.getSubscriberId();
			} catch (RuntimeException e) {
				str = "";
				Log.w("KGQcTools",
						"Couldn't retrieve DeviceId for : "
								+ context.getPackageName(), e);
			}
		}
		return str;
	}

	public static String getIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// 判断wifi是否开启
		if (!wifiManager.isWifiEnabled()) {
			// Returns the four-character string "null", not a null reference, when Wi-Fi is
			// switched off.
			return "null";
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		// The int holds the first octet in its low byte, so each shift walks up one byte; for
		// example, 0x0100A8C0 gives C0=192, A8=168, 00=0, 01=1, that is 192.168.0.1.
		String ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
				+ ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
		return ip;
	}

	public static String getKGNetWorkType(Context context) {
		// Stays "Unknow" for class 0 and for any code the switch does not list.
		String str = "Unknow";
		int netType = getNetWorkType(context);
		switch (netType) {
		case NETWORK_CLASS_4_G:
			str = "Mobile4G_";
			break;
		case NETWORK_CLASS_3_G:
			str = "Mobile3G_";
			break;
		case NETWORK_CLASS_2_G:
			str = "Mobile2G_";
			break;
		case NETWORK_CLASS_WIFI:
			str = "Wifi";
			break;
		case NETWORK_CLASS_WAP:
			str = "Wap";
			break;
		}

		// Only mobile classes get a provider suffix; for example, class 3 with an IMSI starting
		// 46001 yields "Mobile4G_10010". When no prefix matches, getProvidersName returns the
		// literal "", and the whole label is replaced by MobileUnknow, dropping the generation.
		switch (netType) {
		case NETWORK_CLASS_4_G:
		case NETWORK_CLASS_3_G:
		case NETWORK_CLASS_2_G:
			String prvName = getProvidersName(context);
			if (prvName == "") {
				str = "MobileUnknow";
			} else {
				str = str + prvName;
			}
		}

		return str;
	}

	public static String getMac(Context context) {
		String str = "";
		if (context == null) {
			Log.w("KGQcTools", "context is null! ");
			str = "";
		} else {
			try {
				WifiManager manager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				// Any exception, including a null manager or connection info, is caught here and
				// yields "".
				str = manager.getConnectionInfo().getMacAddress();
			} catch (Exception e) {
				str = "";
				Log.w("KGQcTools",
						"Couldn't retrieve Mac for  : "
								+ context.getPackageName(), e);
			}
		}
		return str;
	}

	/*
	 * 为获得网络类型: 1: 2g网络 2: 3g网络 3: 4g网络 4: wifi网络 5: wap网络 0：未知
	 */
	public static int getNetWorkType(Context c) {
		int netType = NETWORK_CLASS_UNKNOWN;
		try {
			ConnectivityManager manager = (ConnectivityManager) c
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();

			if (networkInfo != null && networkInfo.isConnected()) {

				// The type name decides the branch: WIFI gives class 4, MOBILE is examined
				// further, and any other type leaves the class at 0.
				if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
					netType = NETWORK_CLASS_WIFI;
				} else if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
					// A non-empty default proxy host marks the mobile link as WAP (5) before the
					// radio type is looked at; only without a proxy is the telephony type mapped
					// to 2G, 3G or 4G.
					String proxyHost = Proxy.getDefaultHost();
					if (TextUtils.isEmpty(proxyHost)) {
						TelephonyManager telephone = (TelephonyManager) c
								.getSystemService(Context.TELEPHONY_SERVICE);

						int networkClass = getNetworkClass(telephone
								.getNetworkType());

						netType = networkClass;
					} else {
						netType = NETWORK_CLASS_WAP;
					}

				}

			}
		} catch (Exception e) {
			// Any failure, such as a null context or service, is logged and reported as class 0.
			Log.e("KGQcTools", e.toString());
			netType = NETWORK_CLASS_UNKNOWN;
		}
		return netType;
	}

	private static int getNetworkClass(int networkType) {
		// Fifteen known types fall into three classes; for example, HSPAP (15) maps to 3G (2) and
		// LTE (13) maps to 4G (3). Type 0 and any number not listed map to unknown (0).
		switch (networkType) {
		case NETWORK_TYPE_GPRS:// 2
		case NETWORK_TYPE_EDGE:// 2
		case NETWORK_TYPE_CDMA:// 2
		case NETWORK_TYPE_1xRTT:// 2
		case NETWORK_TYPE_IDEN:// 2
			return NETWORK_CLASS_2_G;
		case NETWORK_TYPE_UMTS:// 3
		case NETWORK_TYPE_EVDO_0:// 3
		case NETWORK_TYPE_EVDO_A:// 3
		case NETWORK_TYPE_HSDPA:// 3
		case NETWORK_TYPE_HSUPA:// 3
		case NETWORK_TYPE_HSPA:// 3
		case NETWORK_TYPE_EVDO_B:// 3
		case NETWORK_TYPE_EHRPD:// 3
		case NETWORK_TYPE_HSPAP:// 3
			return NETWORK_CLASS_3_G;
		case NETWORK_TYPE_LTE: // 4
			return NETWORK_CLASS_4_G;
		default:
			return NETWORK_CLASS_UNKNOWN;
		}
	}

	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo info = null;
		if (context == null) {
			Log.w("KGQcTools", "context is null! ");
			info = null;
		} else {
			PackageManager manager = context.getPackageManager();
			if (manager != null) {
				try {
					// Flag 0 requests only the basic package fields, which is enough for
					// versionName.
					info = manager.getPackageInfo(context.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					Log.v("KGQcTools",
							"Failed to find PackageInfo for current App : "
									+ context.getPackageName());
					info = null;
				} catch (RuntimeException e) {
					// Other runtime failures from the package manager are also turned into null
					// rather than thrown.
					info = null;
				}
			} else
				info = null;
		}
		return info;
	}

	public static String getPackageVersion(Context context) {
		String str = "";
		if (context == null) {
			Log.w("KGQcTools", "context is null! ");
			str = "";
		} else {
			PackageInfo pInfo = getPackageInfo(context);
			if (pInfo == null) {
				str = "";
			} else
				str = pInfo.versionName;
		}
		return str;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getPhoneVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPlatform() {
		return "android";
	}

	public static String getProvidersName(Context context) {
		String str = "";

		String imsi = getImsi(context);
		try {
			// Prefixes are tested in order and the first match wins. A null IMSI makes startsWith
			// throw, and that exception is caught below and yields "".
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				str = "10086";
			} else if (imsi.startsWith("46001")) {
				str = "10010";
			} else if (imsi.startsWith("46003")) {
				str = "10000";
			} else {
				str = "";
			}
		} catch (Exception e) {
			str = "";
		}
		return str;
	}

	public static int getScreenHeight(Context context) {
		// -1 stands for "height unavailable" and is returned for a null context or a null
		// WindowManager.
		int i = -1;
		if (context == null) {
			Log.w("KGQcTools", "context is null! ");
			i = -1;
		} else {
			WindowManager manager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			if (manager == null) {
				Log.w("KGQcTools", "WindowManager is null! ");
				i = -1;
			} else {
				DisplayMetrics metrics = new DisplayMetrics();
				// getMetrics fills the passed object in place, so heightPixels is read only after
				// this call.
				manager.getDefaultDisplay().getMetrics(metrics);
				i = metrics.heightPixels;
			}
		}
		return i;
	}

	public static int getScreenWidth(Context context) {
		int i = -1;
		if (context == null) {
			Log.w("KGQcTools", "context is null! ");
			i = -1;
		} else {
			WindowManager manager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			if (manager == null) {
				Log.w("KGQcTools", "WindowManager is null! ");
				i = -1;
			} else {
				DisplayMetrics metrics = new DisplayMetrics();
				manager.getDefaultDisplay().getMetrics(metrics);
				// The same steps as getScreenHeight, but this reads widthPixels and returns -1
				// when unavailable.
				i = metrics.widthPixels;
			}
		}
		return i;
	}
}
