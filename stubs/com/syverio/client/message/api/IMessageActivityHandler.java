/*
 * Stand-in for the client SDK's message API at activity level, which can't be had here; the
 * push-message plug-in implements it.
 */
package com.syverio.client.message.api;

import android.app.Activity;

import java.util.List;

public interface IMessageActivityHandler {

	void configActivity(Activity activity);

	void enable();

	void disable();

	boolean isEnabled();

	boolean isRegistered();

	String getDevicetoken();

	boolean addTag(String[] tags);

	boolean delTag(String[] tags);

	boolean updateTag(String[] tags);

	List<String> listTag();

	boolean addExclusiveAlias(String exclusiveAlias, String aliasType);

	boolean addAlias(String alias, String aliasType);

	boolean removeAlias(String alias, String aliasType);

	void addLocalNotification(int year, int month, int day, int hourOfDay, int minute, int second,
			int repeatNum, int repeatInterval, int repeatUnit);

	void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute);

	void setDisplayNotificationNumber(int number);

	void setNotificaitonOnForeground(String enable);

	void setResourcePackageName(String packageName);

	void setPushCheck(String pushCheck);
}
