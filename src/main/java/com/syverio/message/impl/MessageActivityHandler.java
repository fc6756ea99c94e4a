/*
 * Wraps one PushAgent behind the IMessageActivityHandler interface. configActivity must run first:
 * it stores the activity, gets the PushAgent, starts it and enables push, and every other method
 * calls through mPushAgent. The tag and alias methods turn PushAgent results and exceptions into
 * boolean returns, catching and printing any exception. Registration results come back through
 * mRegisterCallback, which hands the device token to SYVERIO. The click handler field forwards
 * each notification action name and the message text to SYVERIO.dealWithCustomActions.
 */
package com.syverio.message.impl;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.message.local.UmengLocalNotification;
import com.umeng.message.local.UmengNotificationBuilder;
import com.umeng.message.tag.TagManager;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.message.api.IMessageActivityHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessageActivityHandler implements IMessageActivityHandler {
	
	private Activity activity;
	/**
	 * Null until configActivity runs, so any other method called before it throws
	 * NullPointerException.
	 */
	private PushAgent mPushAgent;

	@Override
	public void configActivity(Activity activity) {
		XGLog.d("message handler config activity start");
		this.activity = activity;
		mPushAgent = PushAgent.getInstance(activity); 
		mPushAgent.setNotificationPlaySound(1); 
		mPushAgent.onAppStart();
		// Once registration succeeds, mRegisterCallback passes the device token to SYVERIO.
		mPushAgent.enable(mRegisterCallback);
		// Loads the url entry from assets into XGAssetsUtil.URL, which
		// MessageMonitor.onStartMsgPush later posts to; the return value is ignored.
		XGAssetsUtil.getUrlConfig(activity);
		XGLog.d("message handler config activity end");
	}
	
	@Override
	public void enable() {
		XGLog.d("message handler set enable start");
		// Uses the same callback as configActivity, so re-enabling also passes the new token to
		// SYVERIO.
		mPushAgent.enable(mRegisterCallback);
		XGLog.d("message handler set enable end");
	}

	@Override
	public void disable() {
		XGLog.d("message handler set disable start");
		// mUnregisterCallback has an empty body, so disabling sends nothing back to SYVERIO.
		mPushAgent.disable(mUnregisterCallback);
		XGLog.d("message handler set disable end");
	}
	
	@Override
	public boolean isEnabled() {
		return mPushAgent.isEnabled();
	}

	@Override
	public boolean isRegistered() {
		return mPushAgent.isRegistered();
	}

	@Override
	public String getDevicetoken() {
		// This registration id is the same value that mRegisterCallback passes to SYVERIO as the
		// device token.
		return mPushAgent.getRegistrationId();
	}
	
	@Override
	public boolean addTag(String[] tags) {
		XGLog.d("message handler add tag start, tags : " + Arrays.toString(tags));
		try {
		    // Returns true only when the result status equals "success". Any other status falls
		    // through to false, as does any exception, including a null result or a null status.
		    TagManager.Result result = mPushAgent.getTagManager().add(tags);
			if (result.status.equals("success")) {
				XGLog.d("message handler add tag end, result is : success");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		XGLog.d("message handler add tag end, result is : fail");
		return false;
	}
	
	@Override
	public boolean delTag(String[] tags) {
		XGLog.d("message handler delete tag start, tags : " + Arrays.toString(tags));
		try {
			// Uses the same success rule as addTag.
			TagManager.Result result = mPushAgent.getTagManager().delete(tags);
			if(result.status.equals("success")) {
				XGLog.d("message handler delete tag end, result is success");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		XGLog.d("message handler delete tag end, result is fail");
		return false;
	}

	@Override
	public boolean updateTag(String[] tags) {
		XGLog.d("message handler update tag start, tags : " + Arrays.toString(tags));
		try {
			// Uses the same success rule as addTag.
			TagManager.Result result = mPushAgent.getTagManager().update(tags);
			if (result.status.equals("success")) {
				XGLog.d("message handler update tag end , result is success");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		XGLog.d("message handler update tag end , result is fail");
		return false;
	}

	@Override
	public List<String> listTag() {
		// Starts as an empty list, so a failed lookup returns an empty list rather than null; if
		// list() itself returns null, that null is returned.
		List<String> tags = new ArrayList<String>();
		try {
		    tags = mPushAgent.getTagManager().list();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return tags;
	}

	
	@Override
	public boolean addExclusiveAlias(String exclusiveAlias, String aliasType) {
		try {
			// Success only means that setExclusiveAlias did not throw; no result is checked.
			// Unlike addAlias, this method logs nothing.
			mPushAgent.setExclusiveAlias(exclusiveAlias, aliasType);
	    	return true;
        } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return false;
	}

	
	@Override
	public boolean addAlias(final String alias, final String aliasType) {
		XGLog.d("message handler add alias start , alias = " + alias + ", aliasType = " + aliasType);
		try {
			// Returns true whenever setAlias returns without throwing; no result from PushAgent is
			// examined.
			mPushAgent.setAlias(alias, aliasType);
			XGLog.d("message handler add alias end , alias = " + alias + ", aliasType = " + aliasType + ", result is success");
			return true;

		} catch (Exception e) {
			e.printStackTrace();
		}
        XGLog.d("message handler add alias end , alias = " + alias + ", aliasType = " + aliasType + ", result is fail");
		return false;
	}

	
	@Override
	public boolean removeAlias(final String alias, final String aliasType) {
		XGLog.d("message handler remove alias start , alias = " + alias + ", aliasType = " + aliasType);
		boolean ret = false;
		try {
			// Unlike addAlias, the boolean from PushAgent decides the result. A false result logs
			// nothing; only an exception logs the fail message.
			ret = mPushAgent.removeAlias(alias, aliasType);
			if(ret){
				XGLog.d("message handler remove alias end , alias = " + alias + ", aliasType = " + aliasType + ", result is success");
			}
		} catch (Exception e) {
			e.printStackTrace();
			XGLog.d("message handler remove alias end , alias = " + alias + ", aliasType = " + aliasType + ", result is fail");
			ret = false;
		}
		return ret;
	}
	
	
	@Override
	public void addLocalNotification(int year, int month, int day, int hourOfDay, int minute,
					int second, int repeatNum, int repeatInterval, int repeatUnit) {//通知栏的通知显示时间
		UmengLocalNotification localNotification = new UmengLocalNotification();
		Calendar c = Calendar.getInstance();				//获得一个Calendar的实例

		// Calendar months are zero-based, so month 11 is formatted below as "12". The default
		// Calendar is lenient, so out-of-range values roll over, e.g. minute 60 becomes minute 0
		// of the next hour.
		c.set(year, month, day, hourOfDay, minute, second); 	//设置这个时间

		Date d = c.getTime();				  		//取得时间

	    SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		// The time is passed as this text in the device's default time zone, to second precision.
		String t = format.format(d);
		localNotification.setDateTime(t);
		localNotification.setRepeatingNum(repeatNum);
		localNotification.setRepeatingInterval(repeatInterval);
		localNotification.setRepeatingUnit(repeatUnit);
		UmengNotificationBuilder builder = new UmengNotificationBuilder();
		// Both icons are given by the drawable resource name "ic_launcher".
		builder.setSmallIconDrawable("ic_launcher");
		builder.setLargeIconDrawable("ic_launcher");
		// FLAG_AUTO_CANCEL makes the notification disappear when the user taps it.
		builder.setFlags(Notification.FLAG_AUTO_CANCEL);
		localNotification.setNotificationBuilder(builder);
		mPushAgent.addLocalNotification(localNotification);
	}

	@Override
	public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
		mPushAgent.setNoDisturbMode(startHour, startMinute, endHour, endMinute);
	}

	@Override
	public void setDisplayNotificationNumber(int number) {
	}

	@Override
	public void setNotificaitonOnForeground(String enable) {
		// Only the exact string "false" turns foreground notifications off; null or any other
		// text, such as "False", turns them on.
		if (TextUtils.equals(enable, "false"))
			mPushAgent.setNotificaitonOnForeground(false);
		else
			mPushAgent.setNotificaitonOnForeground(true);
	}

	@Override
	public void setResourcePackageName(String packageName){
		mPushAgent.setResourcePackageName(packageName);
	}

	@Override
	public void setPushCheck(String pushCheck) {
		// Unlike setNotificaitonOnForeground, any text other than exactly "true" or "false",
		// including null, leaves the setting untouched.
		if (TextUtils.equals(pushCheck, "false")) {
			mPushAgent.setPushCheck(false);
		} else if (TextUtils.equals(pushCheck, "true")) {
			mPushAgent.setPushCheck(true);
		}
	}

	/**
	 * Shared by configActivity and enable; onRegistered logs the registration id and passes it to
	 * SYVERIO.dealWithDeviceToken.
	 */
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(String registrationId) {
			XGLog.i("message device_token : " + registrationId);
			SYVERIO.getInstance().dealWithDeviceToken(registrationId);
		}
	};
	
	public IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {

		@Override
		public void onUnregistered(String registrationId) {
		}
	};
	
    /**
     * Each override forwards its action name and msg.toString() to SYVERIO without calling super,
     * so the superclass handling is skipped; unlike the click handler in
     * MessageApplicationHandler, it reports nothing to the monitor.
     */
    public UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

        @Override
        public void launchApp(Context context, UMessage msg) {
            SYVERIO.getInstance().dealWithCustomActions("launchApp", msg.toString());
        }

    	@Override
		public void openUrl(Context context, UMessage msg) {
    		SYVERIO.getInstance().dealWithCustomActions("openUrl", msg.toString());
		}

    	@Override
		public void openActivity(Context context, UMessage msg) {
    		SYVERIO.getInstance().dealWithCustomActions("openActivity", msg.toString());
		}

    	@Override
		public void dealWithCustomAction(Context context, UMessage msg) {
    		SYVERIO.getInstance().dealWithCustomActions("dealWithCustomAction", msg.toString());
		}
    };

}
