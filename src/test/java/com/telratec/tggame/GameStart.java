package com.telratec.tggame;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's start, outside the test count: Robolectric hosts the app as Android would. It starts
 * the stand-in server, points the app at it, launches MainActivity as the launcher activity,
 * prints the app's log, and then destroys the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(GameStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		StandInServer server = StandInServer.start();
		server.useAsProxy();
		try {
			String packageName = RuntimeEnvironment.getApplication().getPackageName();
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(packageName);
			ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, launch)
					.create().start().resume();
			shadowOf(Looper.getMainLooper()).idle();
			game.pause().stop().destroy();
		} finally {
			server.stop();
		}
	}
}
