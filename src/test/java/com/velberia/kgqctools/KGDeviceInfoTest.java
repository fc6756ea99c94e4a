/*
 * Checks KGDeviceInfo's static queries against Robolectric's connectivity, telephony and Wi-Fi
 * shadows on a fixed screen, then checks what each query gives for a null context. The test sets
 * the shadow state step by step, so each assertion reads the state left by the lines before it.
 */
package com.velberia.kgqctools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The qualifiers fix a 360x640 dp screen at mdpi, where one dp is one pixel, so the screen width
 * and height are expected as 360 and 640.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class KGDeviceInfoTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Makes a connected network of the given type the active one. newInstance takes no type name,
	 * so mTypeName is set by reflection.
	 */
	private void network(int type, String typeName) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
	}

	@Test
	public void answersDeviceAndNetworkQueries() throws Exception {
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		// The mobile answer joins the generation and the operator: LTE with IMSI 46001... gives
		// Mobile4G_10010, and EDGE with 46002... gives Mobile2G_10086. An IMSI matching neither
		// gives just MobileUnknow, with no generation.
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		phone.setSubscriberId("460011234567890");
		assertEquals("Mobile4G_10010", KGDeviceInfo.getKGNetWorkType(app));
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		phone.setSubscriberId("460021234567890");
		assertEquals("Mobile2G_10086", KGDeviceInfo.getKGNetWorkType(app));
		phone.setSubscriberId("310260000000000");
		assertEquals("MobileUnknow", KGDeviceInfo.getKGNetWorkType(app));
		// Once Wi-Fi is the active network, the answer is Wifi, whatever the telephony state.
		network(ConnectivityManager.TYPE_WIFI, "WIFI");
		assertEquals("Wifi", KGDeviceInfo.getKGNetWorkType(app));

		WifiManager wifi = app.getSystemService(WifiManager.class);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:11:22:33:44:55");
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);
		// With the phone-state permission, the device id is the telephony id. Without it, the id
		// falls back to the Wi-Fi MAC address.
		phone.setDeviceId("867530900000001");
		assertEquals("867530900000001", KGDeviceInfo.getDeviceId(app));
		phone.setReadPhoneStatePermission(false);
		assertEquals("02:11:22:33:44:55", KGDeviceInfo.getDeviceId(app));
		assertEquals("192.168.1.23", KGDeviceInfo.getIpAddress(app));
		// With Wi-Fi off, the IP is the four-letter text "null", not a null reference.
		wifi.setWifiEnabled(false);
		assertEquals("null", KGDeviceInfo.getIpAddress(app));

		assertEquals(360, KGDeviceInfo.getScreenWidth(app));
		assertEquals(640, KGDeviceInfo.getScreenHeight(app));
		assertEquals("1.0", KGDeviceInfo.getPackageVersion(app));
	}

	@Test
	public void nullContextGivesEmptyAnswers() {
		assertEquals("", KGDeviceInfo.getDeviceId(null));
		assertEquals("", KGDeviceInfo.getMac(null));
		assertEquals("", KGDeviceInfo.getImsi(null));
		assertEquals("", KGDeviceInfo.getPackageVersion(null));
		assertEquals(-1, KGDeviceInfo.getScreenWidth(null));
		assertEquals(-1, KGDeviceInfo.getScreenHeight(null));
		assertEquals("Unknow", KGDeviceInfo.getKGNetWorkType(null));
	}
}
