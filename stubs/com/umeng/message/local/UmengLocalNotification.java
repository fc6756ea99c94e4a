/*
 * Stand-in for the push service's local notification, which can't be had here: its time as
 * "yyyy-MM-dd HH:mm:ss", its repeats and its look.
 */
package com.umeng.message.local;

public class UmengLocalNotification {

	private String dateTime;
	private int repeatingNum;
	private int repeatingInterval;
	private int repeatingUnit;
	private UmengNotificationBuilder notificationBuilder;

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public int getRepeatingNum() {
		return repeatingNum;
	}

	public void setRepeatingNum(int repeatingNum) {
		this.repeatingNum = repeatingNum;
	}

	public int getRepeatingInterval() {
		return repeatingInterval;
	}

	public void setRepeatingInterval(int repeatingInterval) {
		this.repeatingInterval = repeatingInterval;
	}

	public int getRepeatingUnit() {
		return repeatingUnit;
	}

	public void setRepeatingUnit(int repeatingUnit) {
		this.repeatingUnit = repeatingUnit;
	}

	public UmengNotificationBuilder getNotificationBuilder() {
		return notificationBuilder;
	}

	public void setNotificationBuilder(UmengNotificationBuilder notificationBuilder) {
		this.notificationBuilder = notificationBuilder;
	}
}
