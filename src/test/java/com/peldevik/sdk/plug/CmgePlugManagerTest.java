/*
 * Robolectric tests of the customer-service plug-in. init sends the switch request to a local
 * server set as proxy, saves the service URL and status, and reports back on the main thread.
 * showKf starts the service screen with Base64 user data appended to the saved URL. The floating
 * button shows, drags, opens and hides. Singletons are reset before each test. waitFor polls while
 * draining the main looper, so background replies and their posted callbacks are delivered before
 * the assertions run.
 */
package com.peldevik.sdk.plug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.peldevik.sdk.plug.ui.KfFloatButton;
import com.peldevik.sdk.plug.util.PlugPrefs;
import com.peldevik.sdk.plug.util.SwitchManager;
import com.peldevik.sdk.plug.util.SwitchVerifier;
import com.telratec.tggame.MainActivity;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CmgePlugManagerTest {

	/**
	 * The service page prefix ends in data=, and the screen appends the encoded user to it;
	 * loadedUser strips this exact prefix to read the user back.
	 */
	private static final String URL = "https://kf.service.example/client/index.html?data=";

	private StandInServer server;
	private Application app;
	private final List<int[]> results = new ArrayList<int[]>();
	/**
	 * Each call records result and thirdSwitch in order; the assertion inside throws if init ever
	 * calls back off the main thread.
	 */
	private final CmgeInitResultIml callback = (result, thirdSwitch) -> {
		assertSame(Looper.getMainLooper(), Looper.myLooper());
		results.add(new int[] { result, thirdSwitch });
	};

	@Before
	public void setUp() throws Exception {
		// Each listed class keeps its singleton in a static field named instance, and clearing it
		// by reflection gives every test fresh singletons.
		for (Class<?> c : new Class<?>[] { CmgePlugManager.class, SwitchManager.class, SwitchVerifier.class, KfFloatButton.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
		// A new server for each test means that switchRequests counts only this test's requests.
		server = StandInServer.start();
		server.useAsProxy();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void showCmgeKfInitsOnceThenOpensTheServiceScreen() throws Exception {
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Offline, the first showCmgeKf starts an init that fails and logs Error on Init without
		// sending any request.
		NetworkInfo net = setNetwork(null);
		game.showCmgeKf("u1", "acc", "role", "game", "chan");
		waitFor(() -> logged("CmgePlusSDK", "Error on Init"));
		setNetwork(net);
		// The second call arrives while init is still running, so it logs initing instead of
		// sending a second switch request; the single request counted at the end confirms this.
		game.showCmgeKf("u1", "acc", "role", "game", "chan");
		game.showCmgeKf("u1", "acc", "role", "game", "chan");
		assertTrue(logged("CmgePlusSDK", "initing"));
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent screen = shadowOf(game).getNextStartedActivity();
		assertEquals(SlyxServicerActivity.class.getName(), screen.getComponent().getClassName());
		// showCmgeKf takes no game id, so the 74 comes from MainActivity's own call.
		assertEquals("74", screen.getStringExtra("PARENTID"));
		assertEquals("tyhx-telratec", new JSONObject(server.switchRequests().get(0)).getString("switchId"));
		// After a successful init, a further call opens the screen at once without another switch
		// request.
		game.showCmgeKf("u1", "acc", "role", "game", "chan");
		assertNotNull(shadowOf(game).getNextStartedActivity());
		assertEquals(1, server.switchRequests().size());
	}

	@Test
	public void initSavesTheServiceUrlAndCallsBackOnTheMainThread() throws Exception {
		CmgePlugManager.getInstance().init(app, "tyhx-icantw", callback);
		waitFor(() -> results.size() == 1);
		// This switch id succeeds with status 0, the same status that later makes getYYVoiceSwitch
		// read as off.
		assertArrayEquals(new int[] { 1, 0 }, results.get(0));
		assertEquals("https://kf.service.example/client/tw.html?data=", PlugPrefs.getServiceUrl(app));
		assertEquals("com.telratec.tggame", new JSONObject(server.switchRequests().get(0)).getString("packageName"));
	}

	@Test
	public void failedInitGivesAFailureResultAndSavesNothing() throws Exception {
		CmgePlugManager manager = CmgePlugManager.getInstance();
		// An unknown switch id gets a reply without success, so init calls back with result 0.
		manager.init(app, "tyhx-nosuch", callback);
		waitFor(() -> results.size() == 1);
		NetworkInfo net = setNetwork(null);
		manager.init(app, "tyhx-telratec", callback);
		waitFor(() -> results.size() == 2);
		setNetwork(net);
		// A null context is logged under plug_lib and gets no callback; after idling, the count of
		// two results shows that no third result came.
		manager.init(null, "tyhx-telratec", callback);
		assertTrue(logged("plug_lib", "null"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, results.size());
		assertEquals(0, results.get(0)[0]);
		assertEquals(0, results.get(1)[0]);
		// Only the unknown-id init reached the server, because the offline init failed before
		// making any request.
		assertEquals(1, server.switchRequests().size());
		assertNull(PlugPrefs.getServiceUrl(app));
		assertFalse(manager.getYYVoiceSwitch(app));
	}

	@Test
	public void showKfOpensTheServicePageWithTheEncodedUser() throws Exception {
		PlugPrefs.saveServiceUrl(app, URL);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// A blank user id is sent as 0, and the game id 74 becomes a JSON number.
		CmgePlugManager.getInstance().showKf(game, " ", "acc", "role", "74", "game", "chan");
		Intent start = shadowOf(game).getNextStartedActivity();
		assertEquals("acc", start.getStringExtra("ACOUNT_NAME"));
		JSONObject json = loadedUser(start);
		assertEquals("0", json.getJSONObject("userInfo").getString("userId"));
		assertEquals("role", json.getJSONObject("userInfo").getString("nick_name"));
		assertEquals(74, json.getJSONObject("gameInfo").getInt("id"));
		assertEquals("chan", json.getString("channelName"));

		// quotes, a backslash and a game id that is no number keep their values
		CmgePlugManager.getInstance().showKf(game, "u", "acc", "a \"b\" \\", "", "game", "chan");
		json = loadedUser(shadowOf(game).getNextStartedActivity());
		assertEquals("a \"b\" \\", json.getJSONObject("userInfo").getString("nick_name"));
		// An empty game id that cannot be read as a number stays an empty string instead of
		// breaking the user data.
		assertEquals("", json.getJSONObject("gameInfo").getString("id"));
	}

	/** The user data that the service screen started by this intent loads. */
	private static JSONObject loadedUser(Intent start) throws Exception {
		// Building the screen from the start intent loads the service page into its WebView.
		WebView view = serviceView(Robolectric.buildActivity(SlyxServicerActivity.class, start).setup().get());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		String loaded = shadowOf(view).getLastLoadedUrl();
		assertTrue(loaded.startsWith(URL));
		// The data parameter is URL-encoded Base64 of UTF-8 JSON, so it is undone in reverse
		// order: URL-decode, then Base64, then JSON.
		String data = URLDecoder.decode(loaded.substring(URL.length()), "UTF-8");
		return new JSONObject(new String(Base64.decode(data, Base64.DEFAULT), "UTF-8"));
	}

	@Test
	public void showKfNeedsANetworkAndASavedUrl() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		NetworkInfo net = setNetwork(null);
		// Offline, showKf starts no screen and shows the network-failure toast instead.
		CmgePlugManager.getInstance().showKf(game, "u", "acc", "role", "74", "game", "chan");
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals("网络连接失败！", ShadowToast.getTextOfLatestToast());
		setNetwork(net);
		CmgePlugManager.getInstance().showKf(game, "u", "acc", "role", "74", "game", "chan");
		Intent start = shadowOf(game).getNextStartedActivity();
		// With a network but no saved URL, the screen still starts, then finishes at once with the
		// please-initialise toast.
		assertTrue(Robolectric.buildActivity(SlyxServicerActivity.class, start).create().get().isFinishing());
		assertEquals("请初始化客服！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void floatingButtonShowsMovesOpensAndHides() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		CmgePlugManager manager = CmgePlugManager.getInstance();
		manager.showKf(game, 30, 40, "u", "acc", "role", "74", "game", "chan");
		KfFloatButton button = KfFloatButton.getInstance(game);
		// No service URL is saved yet, so no button is attached to a window.
		assertNull(button.getParent());
		PlugPrefs.saveServiceUrl(app, URL);
		// no overlay grant, no button
		manager.showKf(game, 30, 40, "u", "acc", "role", "74", "game", "chan");
		assertNull(button.getParent());
		ShadowSettings.setCanDrawOverlays(true);
		manager.showKf(game, 30, 40, "u", "acc", "role", "74", "game", "chan");
		// A second call with 90,90 and user v leaves the shown button at 30,40, and its click
		// later still carries user u.
		manager.showKf(game, 90, 90, "v", "acc", "role", "74", "game", "chan");
		assertNotNull(button.getParent());
		assertNotNull(((BitmapDrawable) button.getBackground()).getBitmap());
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) button.getLayoutParams();
		assertEquals(30, lp.x);
		assertEquals(40, lp.y);
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		// A drag places the button at the touch point minus where it was grabbed: 110 - 10 gives x
		// 100, and 210 - 10 gives 200, less the visible frame's top.
		touch(button, MotionEvent.ACTION_MOVE, 110, 210);
		touch(button, MotionEvent.ACTION_UP, 110, 210);
		Rect frame = new Rect();
		button.getWindowVisibleDisplayFrame(frame);
		assertEquals(100, lp.x);
		assertEquals(200 - frame.top, lp.y);
		// A drag does not count as a click, so no screen is started.
		assertNull(shadowOf(app).getNextStartedActivity());
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		// A 2-pixel move still counts as a tap, and the screen opens from the application context
		// with the first user id.
		touch(button, MotionEvent.ACTION_UP, 12, 12);
		assertEquals("u", shadowOf(app).getNextStartedActivity().getStringExtra("USER_ID"));
		manager.hideKf(game);
		// hideKf's removal runs as posted main-looper work, so the looper is idled before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(button.getParent());
	}

	@Test
	public void voiceSwitchFollowsTheSavedStatus() throws Exception {
		CmgePlugManager manager = CmgePlugManager.getInstance();
		// With no status saved, the switch reads as off.
		assertFalse(manager.getYYVoiceSwitch(app));
		manager.init(app, "tyhx-telratec", callback);
		waitFor(() -> results.size() == 1);
		// Each init overwrites the saved status, so this switch id turns the voice switch on and
		// the next id turns it off again.
		assertTrue(manager.getYYVoiceSwitch(app));
		manager.init(app, "tyhx-icantw", callback);
		waitFor(() -> results.size() == 2);
		assertFalse(manager.getYYVoiceSwitch(app));
	}

	@Test
	public void pickedFileReachesTheServicePage() {
		PlugPrefs.saveServiceUrl(app, URL);
		SlyxServicerActivity screen = Robolectric.buildActivity(SlyxServicerActivity.class).setup().get();
		WebView view = serviceView(screen);
		Uri[][] got = new Uri[1][];
		// The chooser is called directly with null params, and the page callback stores whatever
		// array it receives.
		shadowOf(view).getWebChromeClient().onShowFileChooser(view, v -> got[0] = v, null);
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		Uri file = Uri.parse("content://files/1");
		// A picked file returned to the screen reaches the page as a one-element array holding
		// that file's Uri.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
		assertArrayEquals(new Uri[] { file }, got[0]);
	}

	@Test
	public void verifierTriesTwiceAndGivesNullWithoutAGoodReply() {
		SwitchVerifier verifier = SwitchVerifier.getInstance(app);
		// A blank switch id gives null without sending any request.
		assertNull(verifier.verify("  "));
		assertEquals(0, server.switchRequests().size());
		long start = System.currentTimeMillis();
		// This id gets no usable reply, so the verifier tries twice, taking at least two seconds
		// in all, before giving null.
		assertNull(verifier.verify("not json"));
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertEquals(2, server.switchRequests().size());
	}

	/**
	 * Replaces the active network and returns the previous one so the test can restore it; passing
	 * null simulates being offline.
	 */
	private NetworkInfo setNetwork(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo old = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(info);
		return old;
	}

	private static WebView serviceView(Activity screen) {
		// The service screen's WebView is the first child of its content view.
		return (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void touch(KfFloatButton button, int action, float x, float y) {
		// Events go straight to onTouchEvent, and this obtain overload gives raw coordinates equal
		// to x and y.
		button.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static boolean logged(String tag, String text) {
		// Matching is by substring, so any message under the tag that contains the text counts.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times, 10 ms apart (about 5 seconds), idling the main looper each round
		// so posted callbacks run; the final assertion fails the test on timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
