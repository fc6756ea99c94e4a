/*
 * Game activity that exposes native helpers as public methods. Immediate notifications go straight
 * to the NotificationSender singleton, while timed ones and deletions go to NotificationService as
 * start intents whose "Type" extra names the command. onCreate hands the service a PendingIntent
 * back to this activity and onDestroy withdraws it, so notifications shown while the activity
 * lives reopen it. Static callback lists let other code hook pause, resume and activity results,
 * and a broadcast receiver flags clock and time zone changes. A three-state field makes sure the
 * customer-service plugin is initialized only once before it is shown.
 */
package com.telratec.tggame;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.peldevik.sdk.plug.CmgeInitResultIml;
import com.peldevik.sdk.plug.CmgePlugManager;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.unity3d.player.UnityPlayer;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.unity3d.XGUnityActivityForV4;
import com.xsj.crasheye.Crasheye;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends XGUnityActivityForV4 {
	/**
	 * These lists are static, so all instances share them. Each list is walked with a for-each
	 * loop, so a callback must not add or remove entries while it runs, or the iterator throws
	 * ConcurrentModificationException.
	 */
	public static List<ActivityResultCallback> activityResultCallbacks = new ArrayList<ActivityResultCallback>();
	public static List<Callback> onResumeCallbacks = new ArrayList<Callback>();
    public static List<Callback> onPauseCallbacks = new ArrayList<Callback>();
	
    /**
     * Set by NotificationSender when posting fails and read once through GetLastError; stays null
     * until the first failure.
     */
    public static String szLastError;
    /**
     * -2 means the plugin is not initialized, -1 means init is under way, and any other value is
     * the third switch reported by a successful init.
     */
    private int _cmgePlusSDKThirdSwitch = -2;
    
    BroadcastReceiver timeChangeReceiver;
    /**
     * Set by the time-change receiver and cleared in onResume.
     */
    boolean isChangeTime = false;
    static {
        try {
        	SYVERIO sdk = SYVERIO.getInstance();
            if(sdk.getChannelId() != null  && sdk.getChannelId().equals("yingyongbaoysdk")) {
            	 System.loadLibrary("YSDK");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	public void AddNotification(String id, String title, String szText,boolean enabledSound, boolean vibrate)
	{
		NotificationSender.Instance.SendNotification(id, title, szText, enabledSound, vibrate);
	}

	/**
	 * time is passed to the service unchanged and is compared there with System.currentTimeMillis,
	 * so it must be an absolute epoch time in milliseconds; the service stores the entry in its
	 * preferences until then.
	 */
	public void AddTimeNotifiction(String id,long time, String title, String szText,boolean enabledSound, boolean vibrate)
	{
		Intent intent = new Intent(MainActivity.this, NotificationService.class);
        intent.putExtra("Type", "AddNotification");
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("content", szText);
        intent.putExtra("sound",enabledSound);
        intent.putExtra("vibrate", vibrate);
        intent.putExtra("time", time);
        startService(intent);
        
	}
	
	/**
	 * Drops every entry still scheduled in the service; notifications already on screen are left
	 * alone.
	 */
	public void DelAllNotification()
	{
		Intent intent = new Intent(MainActivity.this, NotificationService.class);
        intent.putExtra("Type", "DelAllNotification");		
        startService(intent);
	}
	
	public void DelNotification(String id) 
	{
		Intent intent = new Intent(MainActivity.this, NotificationService.class);
        intent.putExtra("Type", "DelNotification");
        intent.putExtra("id", id);
        startService(intent);
	}
	/**
	 * Returns the last error once and clears it, so a second call gets an empty string; before any
	 * error it returns null.
	 */
	public String GetLastError()
	{   
		String szResult = szLastError;
		szLastError = "";
		return szResult;
	}
	
	public String GetModel() {
        return Build.MODEL;
    }
	/**
	 * Posted to the UI thread; finish comes first, and the new activity starts from the intent
	 * this one was launched with.
	 */
	public void restart() 
	{
		Log.i("tvg-log", "Restart Game activtiy!!");
		runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
            	MainActivity.this.finish();
            	startActivity(getIntent());
            }
        });
	}
	/**
	 * finish alone would leave the process running; System.exit(0) then ends the process at once.
	 */
	public void kill()
	{
		Log.w("tvg-log", "Kill Game activtiy!!");
    	this.finish();
    	System.exit(0);
	}
	
	/**
	 * Only the first call, or the first after a failed init, starts plugin init, and on success
	 * the panel is shown from the init callback. Calls made while init is under way are logged and
	 * dropped, and later calls show the panel straight away. The state is read and set inside the
	 * runnable, so the checks run on the UI thread.
	 */
	public void showCmgeKf(final String userId,final String userAccount, final String role, final String gameName, final String channelName)
    {
	    runOnUiThread(new Runnable() {
	        @Override
	        public void run() {	
	        	if(_cmgePlusSDKThirdSwitch == -2) {
		        	Log.w("CmgePlusSDK", "Cmge Plus SDK begin init....");
		        	String channelId = SYVERIO.getInstance().getChannelId();
		        	// Marks init as under way before calling, so calls arriving before the result
		        	// see -1 and do not start init again; on failure the state goes back to -2 so
		        	// the next call retries.
		        	_cmgePlusSDKThirdSwitch = -1;
		        	CmgePlugManager.getInstance().init(getApplication(), "tyhx-" + channelId, new CmgeInitResultIml() {				
						@Override
						public void initResult(int result, int thirdSwitch) {
							if(result == 1) {
								_cmgePlusSDKThirdSwitch = thirdSwitch;
								Log.i("CmgePlusSDK", String.format("Success Init CmgePlusSDK, result: %d, thridSwitch: %d", result, thirdSwitch));
								_doShowCmgeKf(userId, userAccount, role, gameName, channelName);
							}else {
								Log.e("CmgePlusSDK", String.format("Error on Init CmgePlusSDK, result: %d", result));
								_cmgePlusSDKThirdSwitch = -2;
							}
						}
					});		            
	        	}else if(_cmgePlusSDKThirdSwitch == -1) {
	        		Log.w("CmgePlusSDK", "Cmge Plus SDK initing... please wait"); 
	        	}else {
	        		_doShowCmgeKf(userId, userAccount, role, gameName, channelName);
	        	}	            
	        }
	    });    	
    }
	void _doShowCmgeKf(String userId,String userAccount, String role, String gameName, String channelName)
    {   
        CmgePlugManager.getInstance().showKf(MainActivity.this, userId, userAccount,
        		role, "74", gameName, channelName);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    try{
			Crasheye.initWithMonoNativeHandle(this, "YOUR_CRASHEYE_APP_KEY");
			super.onCreate(savedInstanceState);
            // NotificationSender must be initialized before AddNotification is used, since it
            // needs this activity for system services and the launch intent.
            NotificationSender.Instance.Init(this);
            RegisterTimeReceive();
            Intent i = new Intent(this, NotificationService.class);
            i.putExtra("Type","SetPendingIntent");
            // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and replaces its
            // extras with those of the current launch intent; the service uses it as the tap
            // action for the notifications it posts.
            i.putExtra("pendingIntent", PendingIntent.getActivity(this, 0, this.getIntent(),PendingIntent.FLAG_UPDATE_CURRENT));
            // The service saves the package name, so it can still build a launch intent after
            // ClearPendingIntent or a restart of the service.
            i.putExtra("packagename", getPackageName());
            startService(i);
            
            // Reported only for the channel icantw; the literal comes first, so a null channel id
            // gives false.
            if("icantw".equals(SYVERIO.getInstance().getChannelId()))
    		{
    			AdWordsConversionReporter.reportWithConversionId(this.getApplicationContext(),
    					"YOUR_CONVERSION_ID",
    					"YOUR_CONVERSION_LABEL",
    					"0.00",
    					false);
    		}
		} catch (Exception e) {
			// Any Exception thrown above is only logged, and the steps after it are skipped.
			Log.e("onCreateError",e.getMessage());
		}
	}
	protected void onPause() {
		 super.onPause();
		 // Pause callbacks run after super.onPause, in registration order.
		 for(Callback call : onPauseCallbacks)
        {
            call.onCallback();
        }
	}
	@Override
	protected void onResume() {
		super.onResume();	
		
		// The flag is cleared but does not gate the message below, which is sent to Unity on every
		// resume.
		if(this.isChangeTime)
		{
			Log.i("tvg-log","onResume SendMessage!");
			this.isChangeTime = false;
		}
        // Asks Unity to call OnTimezoneChange on the object KTVGTimeChangeReceiver with an empty
        // argument.
        UnityPlayer.UnitySendMessage("KTVGTimeChangeReceiver", "OnTimezoneChange", "");
        
        for(Callback call : onResumeCallbacks)
        {
            call.onCallback();
        }
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every registered callback sees every result, so each must check requestCode itself.
        for(ActivityResultCallback call : activityResultCallbacks)
        {
            call.onActivityResult(requestCode, resultCode, data);
        }
    }
	
	 public interface ActivityResultCallback
	{
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}
	
	public interface Callback
    {
		void onCallback();
    }
	 @Override
	protected void onDestroy() {
    	// Undoes the registration made in onCreate, then tells the service to drop the
    	// PendingIntent that points here, so later notifications fall back to the saved package
    	// launch intent.
    	unregisterReceiver(timeChangeReceiver);
    	Intent i= new Intent(MainActivity.this, NotificationService.class);
        i.putExtra("Type","ClearPendingIntent");
        startService(i);
    	super.onDestroy();
	}
	 void RegisterTimeReceive()
	 {
		 // Only sets the flag and logs; a receiver registered without a handler runs on the main
		 // thread, the same thread as onResume.
		 timeChangeReceiver = new BroadcastReceiver() 
		 {

	         public void onReceive(Context context, Intent intent) 
	         {
	        	 isChangeTime = true;	
	        	 Log.i("tvg-log","receive timechange intent: " + intent.getAction());	             
	         }
	     };		
	     IntentFilter iFilter = new IntentFilter(); 
	     iFilter.addAction(Intent.ACTION_TIME_CHANGED);
	     iFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
	     // Registered for the life of the activity and removed in onDestroy.
	     registerReceiver(timeChangeReceiver, iFilter);	
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key events are handled as usual; the key code is only logged and the result is passed
		// through.
		boolean bret = super.dispatchKeyEvent(event);
		Log.i("MainActivity:dispatchKeyEvent",String.format("Dispatch Key: %d",event.getKeyCode()));
		return bret;
	}

	/**
	 * Writes data to files/filename under the app's data directory, replacing any file already
	 * there, and returns the full path.
	 */
	public String writeToDataPath(String filename, byte[] data) throws IOException {
		 String path = "/data/data/" + getPackageName() + "/files/" + filename;
		 
		 FileOutputStream fos = new FileOutputStream(path);
		 try {
			 fos.write(data);
		 } finally {
			 // Closed in finally, so the file handle is released even when write throws.
			 fos.close();
		 }
		 
	     File file = new File(path);
	     // ownerOnly false makes the file readable by every user id, not only this app.
	     file.setReadable(true, false);
	        
		 return path;
	 }	
}
