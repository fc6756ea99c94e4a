/*
 * Stand-in for the push service's agent, which can't be had here. Registration makes one device
 * token and keeps it; the enabled state, aliases and settings are kept in the app's
 * SharedPreferences, local notifications in memory. The push server itself is played by
 * deliverMessage and actOnNotification, on the main thread, through the handlers the app set.
 */
package com.umeng.message;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.entity.UMessage;
import com.umeng.message.local.UmengLocalNotification;
import com.umeng.message.tag.TagManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class PushAgent {

	private static final String TAG = "PushAgent";
	private static final String PREFS = "umeng_push_agent";

	private static PushAgent instance;

	private Context context;
	private UmengMessageHandler messageHandler = new UmengMessageHandler();
	private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();
	private final List<UmengLocalNotification> localNotifications = new ArrayList<UmengLocalNotification>();

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void setDebugMode(boolean debugMode) {
		prefs().edit().putBoolean("debug_mode", debugMode).apply();
	}

	public void setNotificationPlaySound(int mode) {
		prefs().edit().putInt("play_sound", mode).apply();
	}

	public void onAppStart() {
		Log.i(TAG, "app start : " + context.getPackageName());
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		notificationClickHandler = handler;
	}

	/** Registers once, making the device token, and calls back with it on every enable. */
	public void enable(IUmengRegisterCallback callback) {
		String token = getRegistrationId();
		if (TextUtils.isEmpty(token)) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs().edit().putString("device_token", token).apply();
		}
		prefs().edit().putBoolean("enabled", true).apply();
		if (callback != null) {
			callback.onRegistered(token);
		}
	}

	public void disable(IUmengUnregisterCallback callback) {
		prefs().edit().putBoolean("enabled", false).apply();
		if (callback != null) {
			callback.onUnregistered(getRegistrationId());
		}
	}

	public boolean isEnabled() {
		return prefs().getBoolean("enabled", false);
	}

	public boolean isRegistered() {
		return !TextUtils.isEmpty(getRegistrationId());
	}

	public String getRegistrationId() {
		return prefs().getString("device_token", "");
	}

	public TagManager getTagManager() {
		return new TagManager(context);
	}

	/** Binds alias as the only alias of its type. */
	public boolean setExclusiveAlias(String alias, String aliasType) {
		Set<String> aliases = new TreeSet<String>();
		aliases.add(alias);
		prefs().edit().putStringSet("alias_" + aliasType, aliases).apply();
		return true;
	}

	public boolean setAlias(String alias, String aliasType) {
		Set<String> aliases = new HashSet<String>(getAliases(aliasType));
		aliases.add(alias);
		prefs().edit().putStringSet("alias_" + aliasType, aliases).apply();
		return true;
	}

	/** False when alias was not bound under aliasType. */
	public boolean removeAlias(String alias, String aliasType) {
		Set<String> aliases = new HashSet<String>(getAliases(aliasType));
		boolean removed = aliases.remove(alias);
		prefs().edit().putStringSet("alias_" + aliasType, aliases).apply();
		return removed;
	}

	/** The aliases bound under aliasType, in name order. */
	public List<String> getAliases(String aliasType) {
		return new ArrayList<String>(new TreeSet<String>(prefs().getStringSet("alias_" + aliasType, new HashSet<String>())));
	}

	public void addLocalNotification(UmengLocalNotification notification) {
		localNotifications.add(notification);
	}

	public List<UmengLocalNotification> getLocalNotifications() {
		return new ArrayList<UmengLocalNotification>(localNotifications);
	}

	public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
		prefs().edit().putString("no_disturb", startHour + ":" + startMinute + "-" + endHour + ":" + endMinute).apply();
	}

	/** "startHour:startMinute-endHour:endMinute", or null when not set. */
	public String getNoDisturbMode() {
		return prefs().getString("no_disturb", null);
	}

	public void setNotificaitonOnForeground(boolean onForeground) {
		prefs().edit().putBoolean("notification_on_foreground", onForeground).apply();
	}

	public boolean getNotificationOnForeground() {
		return prefs().getBoolean("notification_on_foreground", true);
	}

	public void setResourcePackageName(String packageName) {
		prefs().edit().putString("resource_package_name", packageName).apply();
	}

	public String getResourcePackageName() {
		return prefs().getString("resource_package_name", context.getPackageName());
	}

	public void setPushCheck(boolean pushCheck) {
		prefs().edit().putBoolean("push_check", pushCheck).apply();
	}

	public boolean getPushCheck() {
		return prefs().getBoolean("push_check", false);
	}

	/**
	 * Plays the push server: the message arrives on the main thread, as a notification or a
	 * custom message by its display_type, at the message handler.
	 */
	public void deliverMessage(final UMessage msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				messageHandler.handleMessage(context, msg);
			}
		});
	}

	/**
	 * Plays the user on a shown notification, on the main thread: it is taken down and then opened
	 * (as its after_open says) or dismissed, through the click handler.
	 */
	public void actOnNotification(final UMessage msg, final boolean open) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(msg.msg_id, 0);
				if (open) {
					notificationClickHandler.handleMessage(context, msg);
				} else {
					notificationClickHandler.dismissNotification(context, msg);
				}
			}
		});
	}
}
