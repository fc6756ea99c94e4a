/*
 * Robolectric tests of the push-message plug-in as MainActivity's launch sets it up. They cover
 * registration and enable state, tags, aliases, local notifications and settings. They also check
 * that notification and custom messages are forwarded to Unity, that opening or dismissing a
 * notification is handled, and that a signed registration report reaches a local server. Each test
 * relaunches MainActivity after clearing statics. Messages go in through the push agent, and the
 * main looper is drained so handlers run. Effects are read back from logs, toasts, posted
 * notifications and recorded push infos.
 */
package com.syverio.message.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.entity.PushInfo;
import com.syverio.client.message.api.IMessageActivityHandler;
import com.syverio.client.message.api.MessageHandler;
import com.telratec.tggame.MainActivity;
import com.umeng.message.MiPushRegistar;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;
import com.umeng.message.local.UmengLocalNotification;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The plug-in's jobs, as MainActivity's launch starts it through the client SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagePluginTest {

	private Activity activity;
	private IMessageActivityHandler handler;
	private PushAgent agent;

	@Before
	public void launch() {
		// Statics outlive a test: clear what a launch must set again.
		XGAssetsUtil.URL = null;
		// A null message handler before launch lets each test check what the new launch sets.
		MessageApplicationHandler._msg = null;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		handler = MessageHandler.getInstance().getActivityHandler();
		agent = PushAgent.getInstance(activity);
	}

	@Test
	public void launchRegistersAndConfigures() {
		String token = handler.getDevicetoken();
		assertFalse(token.isEmpty());
		// The handler's token is the same one the client SDK exposes.
		assertEquals(token, SYVERIO.getInstance().getDeviceToken());
		assertTrue(handler.isRegistered());
		assertTrue(handler.isEnabled());
		// disable and enable toggle isEnabled and leave the device token unchanged.
		handler.disable();
		assertFalse(handler.isEnabled());
		handler.enable();
		assertTrue(handler.isEnabled());
		assertEquals(token, handler.getDevicetoken());
		// Launch sets the URL that registration reports are sent to.
		assertEquals("http://report.service.example/message/register", XGAssetsUtil.URL);
		assertSame(activity, UnityPlayer.currentActivity);

		Application app = activity.getApplication();
		MessageHandler.getInstance().getApplicationHandler().configApplication(app);
		// configApplication registers MiPush only when the device manufacturer matches, logging
		// once under MiPushRegistar's tag, and otherwise logs nothing there.
		assertTrue(ShadowLog.getLogsForTag(MiPushRegistar.TAG).isEmpty());
		ShadowBuild.setManufacturer("Xiaomi");
		MessageHandler.getInstance().getApplicationHandler().configApplication(app);
		assertEquals(1, ShadowLog.getLogsForTag(MiPushRegistar.TAG).size());
	}

	@Test
	public void tags() {
		assertTrue(handler.addTag(new String[] { "vip", "level10" }));
		assertTrue(handler.delTag(new String[] { "vip" }));
		// delTag removes only the tags it is given, and updateTag then replaces the whole list.
		assertEquals(Arrays.asList("level10"), handler.listTag());
		assertTrue(handler.updateTag(new String[] { "guild" }));
		assertEquals(Arrays.asList("guild"), handler.listTag());
	}

	@Test
	public void aliases() {
		assertTrue(handler.addExclusiveAlias("u1", "telratec"));
		assertTrue(handler.addExclusiveAlias("u2", "telratec"));
		// An exclusive alias replaces the earlier alias of the same type, while addAlias appends
		// to it.
		assertEquals(Arrays.asList("u2"), agent.getAliases("telratec"));
		assertTrue(handler.addAlias("u3", "telratec"));
		assertEquals(Arrays.asList("u2", "u3"), agent.getAliases("telratec"));
		assertTrue(handler.removeAlias("u2", "telratec"));
		// Removing an alias that is not set returns false.
		assertFalse(handler.removeAlias("u9", "telratec"));
		assertEquals(Arrays.asList("u3"), agent.getAliases("telratec"));
	}

	@Test
	public void localNotificationAndSettings() {
		// Arguments are year, month, day, hour, minute, second, then repeat count, interval and
		// unit; month 2 shows as 03, so the month counts from zero.
		handler.addLocalNotification(2030, 2, 5, 18, 7, 9, 3, 2, 1);
		List<UmengLocalNotification> all = agent.getLocalNotifications();
		UmengLocalNotification n = all.get(all.size() - 1);
		assertEquals("2030-03-05 18:07:09", n.getDateTime());
		assertEquals(Arrays.asList(3, 2, 1), Arrays.asList(n.getRepeatingNum(), n.getRepeatingInterval(), n.getRepeatingUnit()));
		assertEquals("ic_launcher", n.getNotificationBuilder().getSmallIconDrawable());
		assertEquals("ic_launcher", n.getNotificationBuilder().getLargeIconDrawable());
		// Only FLAG_AUTO_CANCEL is set, so the notification is removed when tapped.
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.getNotificationBuilder().getFlags());

		handler.setNoDisturbMode(23, 0, 7, 30);
		// The quiet period runs from 23:00 to 7:30, and the stored text does not pad minutes to
		// two digits.
		assertEquals("23:0-7:30", agent.getNoDisturbMode());
		// Only lowercase false turns foreground notifications off; FALSE leaves them on.
		handler.setNotificaitonOnForeground("false");
		assertFalse(agent.getNotificationOnForeground());
		handler.setNotificaitonOnForeground("FALSE");
		assertTrue(agent.getNotificationOnForeground());
		handler.setResourcePackageName("com.telratec.res");
		assertEquals("com.telratec.res", agent.getResourcePackageName());
		// After true then yes the check is on, and after false then null it is off.
		handler.setPushCheck("true");
		handler.setPushCheck("yes");
		assertTrue(agent.getPushCheck());
		handler.setPushCheck("false");
		handler.setPushCheck(null);
		assertFalse(agent.getPushCheck());
	}

	@Test
	public void notificationMessageArrives() {
		UMessage msg = message("m5", UMessage.DISPLAY_TYPE_NOTIFICATION, UMessage.NOTIFICATION_GO_APP);
		deliver(msg);
		// The notification's custom field is passed to Unity unchanged.
		assertEquals("{\"level\":5}", unityMessage("OnNotificationMessage"));
		// The notification is posted with the message id as its tag and 0 as its id.
		Notification shown = notifications().getNotification("m5", 0);
		assertEquals("Title m5", shown.extras.getString(Notification.EXTRA_TITLE));
		PushInfo info = lastPushInfo();
		// The push info records the message id, the alias, the task id as process, the after-open
		// action and the display type.
		assertEquals(Arrays.asList("m5", "alias-m5", "task-m5", "go_app", "NOTIFICATION"),
				Arrays.asList(info.getMsgId(), info.getAlias(), info.getProcess(), info.getAfterOpen(), info.getMsgType()));
	}

	@Test
	public void customMessageArrives() throws Exception {
		UMessage msg = message("c5", UMessage.DISPLAY_TYPE_CUSTOM, null);
		msg.extra = Collections.singletonMap("gift", "gold");
		deliver(msg);
		// A custom message reaches Unity as one JSON object holding title, text, custom and extra,
		// and its custom field is also shown as a toast.
		JSONObject json = new JSONObject(unityMessage("OnReceiveCustomMessage"));
		assertEquals("Title c5", json.getString("title"));
		assertEquals("Text c5", json.getString("text"));
		assertEquals("{\"level\":5}", json.getString("custom"));
		assertEquals("gold", json.getJSONObject("extra").getString("gift"));
		assertEquals("{\"level\":5}", ShadowToast.getTextOfLatestToast());
		// Delivery logs a click for the message, and the earlier log clear makes it the first
		// UTrack item.
		assertEquals("message click : c5", ShadowLog.getLogsForTag(UTrack.TAG).get(0).msg);
		assertEquals(Arrays.asList("c5", "CUSTOM"), Arrays.asList(lastPushInfo().getMsgId(), lastPushInfo().getMsgType()));
	}

	@Test
	public void notificationOpenedOrDismissed() throws Exception {
		UMessage msg = message("o6", UMessage.DISPLAY_TYPE_NOTIFICATION, null);
		msg.url = "http://game.example/news";
		msg.activity = MainActivity.class.getName();
		deliver(msg);
		// Each after-open action maps to the action name sent to Unity under OnCustomActions.
		String[][] cases = { { UMessage.NOTIFICATION_GO_APP, "launchApp" }, { UMessage.NOTIFICATION_GO_ACTIVITY, "openActivity" },
				{ UMessage.NOTIFICATION_GO_URL, "openUrl" }, { UMessage.NOTIFICATION_GO_CUSTOM, "dealWithCustomAction" } };
		for (String[] c : cases) {
			msg.after_open = c[0];
			act(msg, true);
			assertEquals(c[1], new JSONObject(unityMessage("OnCustomActions")).getString("action"));
			// The custom action is not compared with the push info's after-open value.
			if (!c[0].equals(UMessage.NOTIFICATION_GO_CUSTOM)) {
				assertEquals(c[0], lastPushInfo().getAfterOpen());
			}
		}
		// Opening the notification removes it from the notification manager.
		assertNull(notifications().getNotification("o6", 0));
		// Started activities come back newest first.
		Intent url = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, url.getAction());
		assertEquals("http://game.example/news", url.getDataString());
		// The custom action starts nothing, so exactly three starts remain: the URL view, the
		// named activity and the app launch.
		Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		Intent app = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), app.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, app.getAction());
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

		int before = MessageHandler.getInstance().getPushInfos().size();
		// Dismissing a notification still records one more push info for the message.
		act(msg, false);
		assertEquals(before + 1, MessageHandler.getInstance().getPushInfos().size());
		assertEquals("o6", lastPushInfo().getMsgId());
	}

	@Test
	public void startMsgPushReportsSignedRegistration() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			// The registration report goes through this server, which keeps each request body.
			server.useAsProxy();
			String token = handler.getDevicetoken();
			// onStartMsgPush makes the user id the alias for the app's alias type and sends
			// exactly one report.
			MessageHandler.getInstance().getMonitor().onStartMsgPush("u7", token);
			assertEquals(Arrays.asList("u7"), agent.getAliases("telratec"));
			assertEquals(1, server.reports().size());
			JSONObject body = new JSONObject(server.reports().get(0));
			assertEquals("tg100001", body.getString("appId"));
			assertEquals("u7", body.getString("alias"));
			assertEquals("telratec", body.getString("aliasType"));
			assertEquals(token, body.getString("deviceToken"));
			assertEquals("com.telratec.tggame", body.getString("packageName"));
			assertEquals("1.0", body.getString("appVersionName"));
		} finally {
			server.stop();
		}
	}

	private static UMessage message(String id, String displayType, String afterOpen) {
		UMessage msg = new UMessage();
		msg.msg_id = id;
		msg.display_type = displayType;
		msg.after_open = afterOpen;
		msg.alias = "alias-" + id;
		msg.task_id = "task-" + id;
		msg.title = "Title " + id;
		msg.text = "Text " + id;
		msg.custom = "{\"level\":5}";
		return msg;
	}

	private void deliver(UMessage msg) {
		// Clearing the logs first keeps this delivery's entries apart from earlier ones.
		ShadowLog.clear();
		agent.deliverMessage(msg);
		// Handlers run on the main looper, so idling makes the delivery finish before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void act(UMessage msg, boolean open) {
		agent.actOnNotification(msg, open);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** What the last message to the SDK's Unity object's method carried. */
	private static String unityMessage(String method) {
		// Every log item is scanned and the last match is kept, so the latest message to that
		// method wins; null means none was sent.
		String prefix = "UnitySendMessage " + SYVERIO.UNITY_OBJECT + "." + method + ": ";
		String found = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			if (item.msg.startsWith(prefix)) {
				found = item.msg.substring(prefix.length());
			}
		}
		return found;
	}

	private static PushInfo lastPushInfo() {
		List<PushInfo> infos = MessageHandler.getInstance().getPushInfos();
		// Throws if no push info has been recorded yet.
		return infos.get(infos.size() - 1);
	}
}
