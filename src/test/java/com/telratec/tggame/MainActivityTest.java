/*
 * Drives MainActivity, NotificationService, AlarmReceiver, NotifictionData and
 * SharedPreferencesHandler under Robolectric. Each test then checks what they leave in the
 * shadowed notification manager, the started-service queue, the registered receivers, the log and
 * shared preferences. setUp adds recorders to MainActivity's static callback lists and tearDown
 * empties those lists and NotifictionData's shared instance, because static state would otherwise
 * carry from one test into the next. The service tests feed the intents the activity queued into
 * startCommand one by one and then call DoNext themselves.
 */
package com.telratec.tggame;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Application app;
	private NotificationManager manager;
	/**
	 * Order in which the static resume, pause and result callbacks fired; the lifecycle test
	 * compares it with an exact list, so each entry must be added once.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Registered before any activity is built, so the resume from setup() is the first entry
		// recorded.
		MainActivity.onResumeCallbacks.add(() -> calls.add("resume"));
		MainActivity.onPauseCallbacks.add(() -> calls.add("pause"));
		MainActivity.activityResultCallbacks.add((request, result, data) -> calls.add("result " + request));
	}

	@After
	public void tearDown() {
		MainActivity.onResumeCallbacks.clear();
		MainActivity.onPauseCallbacks.clear();
		MainActivity.activityResultCallbacks.clear();
		// Empties the shared NotifictionData; alarmStepsTheScheduledNotifications shows that
		// entries added before this call are no longer posted.
		NotifictionData.Instance.DelNotification();
	}

	private void idle() {
		// Runs every task queued on the main looper, which is where broadcasts reach registered
		// receivers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * True when any message under the tag contains the text; entries with a null message are
	 * skipped rather than failing.
	 */
	private boolean logged(String tag, String part) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg != null && l.msg.contains(part));
	}

	private Intent nextService() {
		// Pops the next intent handed to startService, or null once the queue is empty, which is
		// what ends the replay loop below.
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void launchRunsTheActivityLifecycle() {
		// setup() runs create, start, postCreate, resume and visible, so the service start and
		// receiver registration are already done here.
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = game.get();
		Intent started = nextService();
		assertEquals("SetPendingIntent", started.getStringExtra("Type"));
		assertNotNull(started.getParcelableExtra("pendingIntent"));
		assertEquals(app.getPackageName(), started.getStringExtra("packagename"));
		// The timezone receiver exists right after launch, before any broadcast is sent.
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_TIMEZONE_CHANGED)));
		idle();
		assertTrue(logged("Unity", "KTVGTimeChangeReceiver.OnTimezoneChange"));
		// Without the icantw channel in the metadata, no conversion report is logged.
		assertFalse(logged("AdWordsConversion", "report"));

		// Pausing after setup's resume, then delivering a result for request 7, gives the order
		// resume, pause, result 7.
		game.pause();
		activity.onActivityResult(7, 0, null);
		assertEquals(Arrays.asList("resume", "pause", "result 7"), calls);

		game.stop().destroy();
		// Destroying unregisters the time receiver and queues a ClearPendingIntent command for the
		// service.
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_CHANGED)));
		assertEquals("ClearPendingIntent", nextService().getStringExtra("Type"));
	}

	@Test
	public void channelIcantwReportsTheConversion() throws Exception {
		// The metadata is set before the activity is built, because it is read during create.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("XG_CHANNEL_ID", "icantw");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(logged("AdWordsConversion", "report conversion"));
	}

	@Test
	public void addNotificationPostsAtOnceAndFollowsTheRingerMode() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

		// With the ringer in its default normal mode, the notification carries lights, sound and
		// vibration defaults.
		activity.AddNotification("daily", "Title", "Text", true, true);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Text", shadowOf(shown).getContentText());
		assertEquals(R.drawable.ic_launcher, shown.icon);
		// no channel is given, which Android allows only below target 26
		assertTrue(app.getApplicationInfo().targetSdkVersion < 26);
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, shown.defaults);

		// In vibrate mode the sound default is dropped; reusing the id daily replaces the first
		// notification, so the count stays 1.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		activity.AddNotification("daily", "Title", "Again", true, true);
		assertEquals(1, shadowOf(manager).size());
		shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Again", shadowOf(shown).getContentText());
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, shown.defaults);

		// In silent mode only the lights default is left, and the new id weekly adds a second
		// notification.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		activity.AddNotification("weekly", "Title", "Quiet", true, true);
		assertEquals(2, shadowOf(manager).size());
		assertEquals(Notification.DEFAULT_LIGHTS, shadowOf(manager).getAllNotifications().get(1).defaults);
	}

	@Test
	public void timedNotificationsReachTheService() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ServiceController<NotificationService> service = createService();
		Intent setPendingIntent = nextService();
		// Handing the service the activity's SetPendingIntent first gives it the tap intent, which
		// later becomes the posted notification's contentIntent.
		service.withIntent(setPendingIntent).startCommand(0, 0);
		PendingIntent tap = setPendingIntent.getParcelableExtra("pendingIntent");

		long now = System.currentTimeMillis();
		// The entry due is one second past due, later is an hour ahead, and gone is deleted before
		// any command reaches the service.
		activity.AddTimeNotifiction("due", now - 1000, "Due", "now", false, false);
		activity.AddTimeNotifiction("later", now + 3600000, "Later", "in an hour", false, false);
		activity.AddTimeNotifiction("gone", now + 3600000, "Gone", "deleted", false, false);
		activity.DelNotification("gone");
		// Replays every command the activity queued, in the order it queued them.
		for (Intent command; (command = nextService()) != null;) {
			service.withIntent(command).startCommand(0, 0);
		}
		// One pass posts only the due entry and leaves just later in the store, saved as Id0 with
		// size 1.
		service.get().DoNext();
		assertEquals(1, shadowOf(manager).size());
		assertSame(tap, shadowOf(manager).getAllNotifications().get(0).contentIntent);
		SharedPreferences data = app.getSharedPreferences("NotificationService_NotificationData", 0);
		assertEquals(1, data.getInt("size", 0));
		assertEquals("later", data.getString("Id0", null));

		// DelAllNotification queues one command that sets the stored size to 0.
		activity.DelAllNotification();
		service.withIntent(nextService()).startCommand(0, 0);
		assertEquals(0, data.getInt("size", -1));
		service.destroy();
	}

	@Test
	public void serviceKeepsIdsAcrossARestartAndDropsPastEntries() {
		long now = System.currentTimeMillis();
		ServiceController<NotificationService> first = createService();
		// A direct start with the package name stands in for the activity's SetPendingIntent, and
		// both entries are a second past due.
		first.withIntent(command("SetPendingIntent").putExtra("packagename", app.getPackageName())).startCommand(0, 0);
		first.withIntent(add("a", now - 1000)).startCommand(0, 0);
		first.withIntent(add("b", now - 1000)).startCommand(0, 0);
		first.get().DoNext();
		first.destroy();
		// The two entries are posted under different notification ids, the second of them being 2.
		assertNotNull(shadowOf(manager).getNotification(2));

		// A past-due entry is written straight into the service's preferences so that the next
		// service loads it at create.
		app.getSharedPreferences("NotificationService_NotificationData", 0).edit()
				.putInt("size", 1).putString("Id0", "old").putLong("Time0", now - 1000).commit();
		ServiceController<NotificationService> second = createService();
		second.get().DoNext();
		assertEquals("an entry past due on load is dropped", 2, shadowOf(manager).size());

		// Re-adding b after a restart reuses number 2, so it replaces that notification instead of
		// adding a third.
		second.withIntent(add("b", now - 1000)).startCommand(0, 0);
		second.get().DoNext();
		assertEquals("the same id keeps its number", 2, shadowOf(manager).size());
		PendingIntent tap = shadowOf(manager).getNotification(2).contentIntent;
		// The tap intent of the replaced notification opens MainActivity.
		assertEquals(new ComponentName(app, MainActivity.class), shadowOf(tap).getSavedIntent().getComponent());
		second.destroy();
	}

	/** Creates the service once its polling thread has made its first pass and sleeps. */
	private ServiceController<NotificationService> createService() {
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
		// Spins until the service's polling thread sleeps; its first pass is then done, and the
		// test's startCommand and DoNext calls run while it waits.
		while (service.get().threadinstance.getState() != Thread.State.TIMED_WAITING) {
			Thread.yield();
		}
		return service;
	}

	private Intent command(String type) {
		return new Intent(app, NotificationService.class).putExtra("Type", type);
	}

	private Intent add(String id, long time) {
		// Builds an AddNotification command whose id also serves as title and content.
		return command("AddNotification").putExtra("id", id).putExtra("title", id)
				.putExtra("content", id).putExtra("time", time);
	}

	@Test
	public void lastErrorAndModel() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clearing the sender's private m_mainActivity makes AddNotification throw inside; the
		// activity keeps that as its last error.
		Field main = NotificationSender.class.getDeclaredField("m_mainActivity");
		main.setAccessible(true);
		main.set(NotificationSender.Instance, null);
		activity.AddNotification("x", "t", "s", false, false);
		assertTrue(activity.GetLastError().contains("NullPointerException"));
		// The first GetLastError returns the NullPointerException text and the next returns an
		// empty string, so reading clears it.
		assertEquals("", activity.GetLastError());

		// GetModel reports the model set through ShadowBuild.
		ShadowBuild.setModel("TG-1");
		assertEquals("TG-1", activity.GetModel());
	}

	@Test
	public void restartAndKill() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// restart finishes this activity and starts the component of its own launch intent.
		activity.restart();
		assertTrue(activity.isFinishing());
		assertEquals(activity.getIntent().getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());

		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		SecurityManager before = System.getSecurityManager();
		// Allows every permission but turns System.exit into a SecurityException carrying the
		// status. kill's exit(0) is caught that way, the test JVM keeps running, and the previous
		// manager is restored in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			other.kill();
			fail("System.exit was not called");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// kill finished the activity before calling exit.
		assertTrue(other.isFinishing());
	}

	@Test
	public void writeToDataPathWritesAWorldReadableFile() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The target directory is created first on the host disk, since writeToDataPath writes
		// under /data/data/<package>/files.
		File files = new File("/data/data/" + app.getPackageName() + "/files");
		files.mkdirs();
		String path = activity.writeToDataPath("save.bin", new byte[] { 1, 2, 3 });
		File written = new File(path);
		try {
			assertEquals(new File(files, "save.bin"), written);
			assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(written.toPath()));
			// The written file grants read to others, that is, it is world-readable.
			assertTrue(Files.getPosixFilePermissions(written.toPath())
					.contains(java.nio.file.attribute.PosixFilePermission.OTHERS_READ));
		} finally {
			written.delete();
		}
	}

	@Test
	public void timeChangeSetsTheFlagThatResumeClears() {
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		// A time-change broadcast sets isChangeTime; the following resume clears it and logs that
		// it sent the message.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		idle();
		assertTrue(game.get().isChangeTime);
		game.pause().resume();
		assertFalse(game.get().isChangeTime);
		assertTrue(logged("tvg-log", "onResume SendMessage!"));
	}

	@Test
	public void alarmStepsTheScheduledNotifications() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// AlarmReceiver is declared in the manifest.
		assertNotNull(app.getPackageManager().getReceiverInfo(new ComponentName(app, AlarmReceiver.class), 0));
		long now = System.currentTimeMillis();
		// later is an hour ahead and kept, due is past and posted, dropped is past but deleted
		// before the alarm.
		NotifictionData.Instance.AddNotifiction("later", now + 3600000, "Later", "kept", true, false);
		NotifictionData.Instance.AddNotifiction("due", now - 1000, "Due", "posted", true, false);
		NotifictionData.Instance.AddNotifiction("dropped", now - 1000, "Dropped", "deleted", true, false);
		NotifictionData.Instance.DelNotifiction("dropped");

		// One direct onReceive pass posts only the due entry.
		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
		assertEquals(1, shadowOf(manager).size());
		assertEquals("posted", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());

		// due2 is added and then cleared, so the second alarm posts nothing and the count stays at
		// the earlier 1.
		NotifictionData.Instance.DelNotification();
		NotifictionData.Instance.AddNotifiction("due2", now - 1000, "Due", "cleared", true, false);
		NotifictionData.Instance.DelNotification();
		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
		assertEquals(1, shadowOf(manager).size());
	}

	@Test
	public void stringSetsAreStoredAsOneString() {
		SharedPreferences prefs = app.getSharedPreferences("sets", 0);
		SharedPreferencesHandler.putStringSet(prefs.edit(), "k", new HashSet<String>(Arrays.asList("a", "b"))).commit();
		// putStringSet stores the set as one string joined by '|', so a and b split into 2 parts.
		assertEquals(2, prefs.getString("k", "").split("\\|").length);
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")), SharedPreferencesHandler.getStringSet(prefs, "k", null));
		// The stored set is returned whatever default is given, null or empty.
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")), SharedPreferencesHandler.getStringSet(prefs, "k", new HashSet<String>()));
		// an empty set clears what was stored
		SharedPreferencesHandler.putStringSet(prefs.edit(), "k", new HashSet<String>()).commit();
		assertNull(SharedPreferencesHandler.getStringSet(prefs, "k", null));
	}
}
