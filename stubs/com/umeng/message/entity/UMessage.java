/*
 * Stand-in for the push service's message, which can't be had here: the fields a pushed message
 * carries.
 */
package com.umeng.message.entity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {

	/** display_type values: shown as a notification, or handed to the app as a custom message. */
	public static final String DISPLAY_TYPE_NOTIFICATION = "notification";
	public static final String DISPLAY_TYPE_CUSTOM = "custom";

	/** after_open values: what opening the notification does. */
	public static final String NOTIFICATION_GO_APP = "go_app";
	public static final String NOTIFICATION_GO_URL = "go_url";
	public static final String NOTIFICATION_GO_ACTIVITY = "go_activity";
	public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

	public String msg_id;
	public String message_id;
	public String task_id;
	public String display_type;
	public String alias;
	public String ticker;
	public String title;
	public String text;
	public String custom;
	public String after_open;
	public String url;
	public String activity;
	public int builder_id;
	public Map<String, String> extra;

	@Override
	public String toString() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("msg_id", msg_id);
			jo.put("message_id", message_id);
			jo.put("task_id", task_id);
			jo.put("display_type", display_type);
			jo.put("alias", alias);
			jo.put("ticker", ticker);
			jo.put("title", title);
			jo.put("text", text);
			jo.put("custom", custom);
			jo.put("after_open", after_open);
			jo.put("url", url);
			jo.put("activity", activity);
			jo.put("builder_id", builder_id);
			if (extra != null) {
				jo.put("extra", new JSONObject(extra));
			}
		} catch (JSONException e) {
			return super.toString();
		}
		return jo.toString();
	}
}
