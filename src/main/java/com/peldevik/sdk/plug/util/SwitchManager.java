/*
 * Runs one switch request end to end. It builds a SwitchRequest from the shared app context and
 * sends its JSON through SwitchVerifier. It then parses the reply into a second SwitchRequest. A
 * successful reply has its status and non-empty service URL saved to PlugPrefs and its status
 * returned, while no reply, a failed reply or a parse error returns -1.
 */
package com.peldevik.sdk.plug.util;

import android.content.Context;

import org.json.JSONObject;

import com.peldevik.sdk.plug.request.SwitchRequest;

/**
 * 语音功能开关管理接口
 * 
 * @see SwitchRequest
 * @see SwitchVerifier
 * */
public class SwitchManager {
	private static SwitchManager instance = null;
	public static Context appContext = null;

	private SwitchManager(Context context) {
		appContext = context;
	}

	public static SwitchManager getInstance(Context context) {
		synchronized (SwitchManager.class) {
			// A new instance is made only when none exists or appContext has been cleared.
			// Otherwise the first context stays in use.
			if (instance == null || appContext == null) {
				instance = new SwitchManager(context);
			}
		}
		return instance;
	}

	/**
	 * 向服务器发起请求，返回状态
	 * 
	 * @param switchId  开关id
	 * @return 请求结果
	 */
	public int requestSwitch(String switchId) {
		PlugPrefs.load(appContext);
		int status = -1;
		SwitchRequest req = new SwitchRequest(appContext, switchId);
		JSONObject reqJson = req.toJson();
		String response = SwitchVerifier.getInstance(appContext).verify(
				reqJson.toString());
		// With no reply, the saved status and URL are left as they were.
		if (response == null) {
			return status;
		}
		try {
			/**结果返回解析*/
			JSONObject resultJSON = new JSONObject(response);
			SwitchRequest resp = new SwitchRequest();
			resp.parse(resultJSON);
			// A reply that is not a success returns -1 without saving anything.
			if (resp.isSuccess()) {
				status = resp.getStatus();
				PlugPrefs.saveSwitchStatus(appContext, status);
				String serviceUrl = resp.getServiceUrl();
				// An empty URL in a successful reply keeps the URL saved earlier.
				if (serviceUrl != null && serviceUrl.length() > 0) {
					PlugPrefs.saveServiceUrl(appContext, serviceUrl);
				}
			}
		} catch (Exception e) {
			return status;
		}
		return status;
	}
}
