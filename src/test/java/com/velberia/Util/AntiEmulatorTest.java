/*
 * Drives AntiEmulator.IsVirtualOS under Robolectric by setting Build values (CPU ABI,
 * manufacturer, fingerprint, id, model) and checking the verdict each combination gives. Later
 * tests also cover the model whitelist set through SetWhilePhoneList and the field dump from
 * BuildTest. The whitelist lives in a static field, so it is cleared after every test.
 */
package com.velberia.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AntiEmulatorTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void clearWhitelist() {
		// Without this, a whitelist set by one test would still apply in whichever test runs next.
		ReflectionHelpers.setStaticField(AntiEmulator.class, "mKeys", null);
	}

	private boolean virtualOn(String abi, String manufacturer) {
		// CPU_ABI is written by reflection. Each call replaces the ABI and the manufacturer but
		// leaves the fingerprint, id and model as earlier lines of the test set them.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
		ShadowBuild.setManufacturer(manufacturer);
		return AntiEmulator.IsVirtualOS(app);
	}

	@Test
	public void x86WithoutKnownPhoneMakerIsVirtual() {
		assertTrue(virtualOn("x86", "robolectric"));
		assertFalse(virtualOn("x86", "Xiaomi"));
		assertFalse(virtualOn("x86", "vivo"));
		// a samsung on x86 fails the samsung check
		assertTrue(virtualOn("x86", "samsung"));
		// With this fingerprint, an htc on x86 is expected to count as virtual.
		ShadowBuild.setFingerprint("htc/vbox86p/vbox86p:4.2");
		assertTrue(virtualOn("x86", "htc"));
	}

	@Test
	public void namedEmulatorSignaturesOnArm() {
		assertFalse(virtualOn("armeabi-v7a", "robolectric"));
		assertTrue(virtualOn("armeabi-v7a", "iToolsAVM"));
		assertTrue(virtualOn("armeabi-v7a", "XXAndroid"));
		// On arm, a samsung counts as virtual with build id IMM76L but not with KOT49H.
		ShadowBuild.setId("IMM76L");
		assertTrue(virtualOn("armeabi-v7a", "samsung"));
		ShadowBuild.setId("KOT49H");
		assertFalse(virtualOn("armeabi-v7a", "samsung"));
		ShadowBuild.setModel("VPhone");
		assertTrue(virtualOn("armeabi-v7a", "robolectric"));
	}

	@Test
	public void whitelistWinsAndBuildTestListsTheFields() {
		// The entries carry spaces and an empty last entry. Model "Pixel 7" still matches " Pixel
		// ", so it passes. "Other" stays virtual, so the empty entry matches nothing.
		AntiEmulator.SetWhilePhoneList("nomatch, Pixel ,");
		ShadowBuild.setModel("Pixel 7");
		assertFalse(virtualOn("x86", "robolectric"));
		ShadowBuild.setModel("Other");
		assertTrue(virtualOn("x86", "robolectric"));

		String info = AntiEmulator.BuildTest();
		// The dump has ten CRLF-separated name:value lines, showing the latest model and ABI.
		assertEquals(10, info.split("\r\n").length);
		assertTrue(info.contains("MODEL:Other\r\n") && info.contains("CPU_ABI:x86\r\n"));
	}
}
