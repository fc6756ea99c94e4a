package com.peldevik.sdk.plug.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开关请求与应答
 * The request carries the switch id and the package name; the reply gives result (1 is success),
 * the switch status and the service URL.
 * */
public class SwitchRequest {

	private String switchId;

	private String packageName;

	private int result = 0;

	private int status = -1;

	private String serviceUrl = "";

	/**用于解析应答*/
	public SwitchRequest() {
	}

	public SwitchRequest(Context context, String switchId) {
		this.switchId = switchId;
		this.packageName = context.getPackageName();
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("switchId", switchId);
			json.put("packageName", packageName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public void parse(JSONObject json) {
		result = json.optInt("result", 0);
		status = json.optInt("status", -1);
		serviceUrl = json.optString("serviceUrl", "");
	}

	public boolean isSuccess() {
		return result == 1;
	}

	public int getStatus() {
		return status;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}
}
