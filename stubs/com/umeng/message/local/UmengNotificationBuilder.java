/*
 * Stand-in for the push service's notification look, which can't be had here: icons by drawable
 * name and the notification flags.
 */
package com.umeng.message.local;

public class UmengNotificationBuilder {

	private String smallIconDrawable;
	private String largeIconDrawable;
	private int flags;

	public String getSmallIconDrawable() {
		return smallIconDrawable;
	}

	public void setSmallIconDrawable(String smallIconDrawable) {
		this.smallIconDrawable = smallIconDrawable;
	}

	public String getLargeIconDrawable() {
		return largeIconDrawable;
	}

	public void setLargeIconDrawable(String largeIconDrawable) {
		this.largeIconDrawable = largeIconDrawable;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}
}
