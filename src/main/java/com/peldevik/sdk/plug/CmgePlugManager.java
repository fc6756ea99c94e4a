/*
 * Serves as the single entry point of the service plug-in. init keeps the Application and starts a
 * background thread that asks SwitchManager for the switch status. That thread posts the outcome
 * to a main-looper handler, which passes it to the caller's callback on the main thread. The
 * showKf variants either attach the shared floating button at a position or open the service
 * screen directly, and hideKf removes the button. Both screens need the service URL that a
 * successful init saves, so init must succeed before they show anything.
 */
package com.peldevik.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.peldevik.sdk.plug.ui.KfFloatButton;
import com.peldevik.sdk.plug.util.PlugPrefs;
import com.peldevik.sdk.plug.util.SwitchManager;

/**
 * 客服插件主管理类
 * 对外提供唯一访问接口
 * */
public class CmgePlugManager {

	/**
	 * The handler is bound to the main looper, so callbacks run on the main thread whichever
	 * thread first builds the manager.
	 */
	private Handler handler = new PlugHandler(this);

	private static CmgePlugManager instance;

	Application application;
	
	private CmgePlugManager() {
	}

	public static CmgePlugManager getInstance() {
		// Locking on the class makes concurrent first callers share one instance.
		synchronized (CmgePlugManager.class) {
			if (null == instance) {
				instance = new CmgePlugManager();
			}
		}
		return instance;
	}
	
	private static void initDt(Context activity){
	    PackageManager packageManager = activity.getPackageManager();
	    long firstInstallTime = 0;
	    try {
	    	//获取应用第一次安装的时间
			firstInstallTime = packageManager.getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    
	}
	
	public boolean getYYVoiceSwitch(Context context){
		return PlugPrefs.isVoiceSwitchOn(context);			//获取是否打开语音开关
	}
	
	/**
	 * 初始化客服服务
	 * */
	public void init(Application application,String appName,CmgeInitResultIml initResult){
		// With a null application no thread starts and the callback is never called.
		if (application == null) {
			Log.e("plug_lib", "-->appliction arg is null");
			return;
		}
		this.application = application;
		// Each call starts a new thread, so the blocking network request stays off the caller's
		// thread.
		Thread t = new Thread(new InitThread(this,application, appName,initResult));
		t.start();
	}
	
	public void closeService(){
		
	}
	
	/**
	 * 在指定位置显示悬浮客服按钮，点击后打开客服界面
	 * @param  activity	传入当前活动
	 * */
	public void showKf(Context activity,int x, int y,String userId,String accountName,String roleName,String parentId,String gameName,String channelName){		
		Context context = null;
		// An Activity is swapped for its base context; the button itself keeps the application
		// context that KfFloatButton.getInstance takes.
		if(activity instanceof Activity)
			context = ((Activity) activity).getBaseContext();
		else{
			context = activity;
		}
		// While the button is attached, show returns at once, so a second call neither moves it
		// nor replaces the user details it stores.
		KfFloatButton.getInstance(context).show(context, x, y,userId,accountName,roleName,parentId,gameName,channelName);
	}
	
	/**
	 * 直接打开客服界面
	 * */
	public void showKf(Context activity,String userId,String accountName, String roleName, String parentId,String gameName,String channelName){
		// launch does nothing but show a toast when there is no network.
		SlyxServicerActivity.launch(activity,userId,accountName,roleName,parentId,gameName,channelName);
	}
	
	public void hideKf(Context activity){
		Context context = null;
		if(activity instanceof Activity)
			context = ((Activity) activity).getBaseContext();
		else{
			context = activity;
		}
		KfFloatButton.getInstance(context).hide(context);
	}
	
	public void openServicer(){
		
	}

	/**
	 * Hands an init outcome to its callback on the main thread; each message carries its callback,
	 * so the manager itself is not needed.
	 */
	private static class PlugHandler extends Handler {
		PlugHandler(CmgePlugManager manager) {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// A message with no callback is dropped; arg1 is the 1/0 outcome and arg2 the raw
			// status.
			if (msg.obj != null)
				((CmgeInitResultIml) msg.obj).initResult(msg.arg1, msg.arg2);
		}
	}

	/** Asks the switch service for the key and posts result 1 and the status, or 0 on failure. */
	private static class InitThread implements Runnable {
		private CmgePlugManager manager;
		private Application application;
		private String appName;
		private CmgeInitResultIml initResult;

		InitThread(CmgePlugManager manager, Application application, String appName, CmgeInitResultIml initResult) {
			this.manager = manager;
			this.application = application;
			this.appName = appName;
			this.initResult = initResult;
		}

		@Override
		public void run() {
			// requestSwitch gives -1 when there is no answer or the answer is not a success.
			int status = SwitchManager.getInstance(application).requestSwitch(appName);
			// For example, status 2 gives arg1 1 and arg2 2, while status -1 gives arg1 0 and arg2
			// -1.
			manager.handler.obtainMessage(0, status == -1 ? 0 : 1, status, initResult).sendToTarget();
		}
	}
}
