/*
 * Posts notifications immediately for the main activity through one shared builder. Each
 * caller-chosen string id is turned into an int id that lasts for the life of the process, so
 * posting again with the same string replaces the earlier notification. Init must run before
 * SendNotification; until then the activity is null, the call fails inside its try block and the
 * error text goes to MainActivity.szLastError.
 */
package com.telratec.tggame;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.util.HashMap;

public class NotificationSender 
{
	public static NotificationSender Instance=new NotificationSender();
	
	private NotificationManager mManager;
	private Notification.Builder mBuilder;
	private int m_nId = 1;
	/**
	 * In memory only; ids restart from 1 in a new process.
	 */
	private HashMap<String, Integer> mMapKey2Id = new HashMap<String, Integer>();
	private Activity m_mainActivity;

	/**
	 * Example: "a" gets 1, "b" gets 2, and "a" again gets 1 without advancing the counter.
	 */
	private int GetNotiIdBySzId(String szId)
	{
		int nId;
		if (mMapKey2Id.containsKey(szId)) {
			nId = mMapKey2Id.get(szId);
		}
		else {
			nId = m_nId;
			++m_nId;
			mMapKey2Id.put(szId, nId);
		}
		return nId;
	}
	private NotificationSender() {
	}
	
	public void Init(Activity mainActivity)
	{
		m_mainActivity = mainActivity;
		mManager = (NotificationManager) m_mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// One builder is kept and reused; every send overwrites its defaults, time, text and
		// title.
		mBuilder = new Notification.Builder(m_mainActivity);
		mBuilder.setAutoCancel(true)
		.setOngoing(false)
		.setSmallIcon(m_mainActivity.getResources().getIdentifier("ic_launcher", "drawable", m_mainActivity.getPackageName()));
		// Ids already given keep their keys, so new keys count on after them.
		m_nId = mMapKey2Id.size() + 1;
	}
	
	/**
	 * Always returns 0; failure is reported only through MainActivity.szLastError.
	 */
	public int SendNotification(String szId, String szTitle, String szText, boolean enabledSound, boolean vibrate) {
		Log.d("tvg-log", "Send notification, id:" + szId + ", title: " + szTitle + ", szText: " + szText + "enabledSound: "+ enabledSound + ", vibrate: " + vibrate);
		try {

			AudioManager audioManager = (AudioManager)m_mainActivity.getSystemService(Context.AUDIO_SERVICE);

			// The ringer mode overrides the caller: silent drops sound and vibration, vibrate
			// drops sound, and normal keeps both flags.
			switch (audioManager.getRingerMode()) {
				case AudioManager.RINGER_MODE_SILENT:
					enabledSound = false;
					vibrate = false;
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					enabledSound = false;
					break;
				case AudioManager.RINGER_MODE_NORMAL:
				default:
			}

			// Lights are always requested; the sound and vibration bits are OR-ed in only when
			// still enabled.
			int nDefaults = Notification.DEFAULT_LIGHTS;
			if (enabledSound) {
				nDefaults = nDefaults | Notification.DEFAULT_SOUND;
			}
			if (vibrate) {
				nDefaults = nDefaults | Notification.DEFAULT_VIBRATE;
			}
			mBuilder.setDefaults(nDefaults)
			.setWhen(System.currentTimeMillis())
			.setContentText(szText)
			.setContentTitle(szTitle);
			
			PendingIntent pIntent = PendingIntent.getActivity(m_mainActivity, 0, m_mainActivity.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(pIntent);
			int nId = GetNotiIdBySzId(szId);
			// Cancelling first removes a notification already shown under the same id, so the new
			// one is posted fresh instead of updating it in place.
			mManager.cancel(nId);
	        mManager.notify(nId, mBuilder.build());
			
		}catch (Exception e){
			MainActivity.szLastError = e.toString();
		}
		return 0;
	}
}
