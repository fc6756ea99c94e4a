/*
 * Started service that keeps a list of timed notifications and posts each one when its time has
 * come. Commands arrive as start intents; onStart passes their extras to HandleBundle, which adds
 * or deletes entries in ServiceData or stores the tap target. A polling thread calls DoNext every
 * five seconds, which takes the due entries out of ServiceData and posts them under int ids from
 * NotificationIdParser. ServiceData, the id map and a small key-value store each persist to their
 * own SharedPreferences file, so scheduled entries, ids and the package name survive a restart of
 * the service.
 */
package com.telratec.tggame;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class NotificationService extends Service {

    /**
     * Started in onCreate and interrupted in onDestroy.
     */
    PollingThread threadinstance;
    private ServiceData notificationData;
    private NotificationIdParser idParser;
    private KeyValueSaver kvSaver;
    /**
     * Kept only in memory; after the service is recreated it stays null until the activity sends
     * SetPendingIntent again.
     */
    private PendingIntent pendingIntent;
    private NotificationManager mManager;
    private Notification.Builder mBuilder;


    /**
     * Runs on the main thread while DoNext runs on the polling thread, which is why the
     * ServiceData methods are synchronized. Types other than the five handled here are ignored.
     */
    private void HandleBundle(Bundle bundle) {
        String  szType = "";
        try
        {
            szType = bundle.getString("Type");
        }catch (NullPointerException e)
        {

        }

        Log.i("tvg-log","start NotificationService with type:" + szType);

        if (szType.equals("AddNotification")) {
            String szId = bundle.getString("id");
            String szTitle = bundle.getString("title");
            String szText = bundle.getString("content");
            boolean bSound = bundle.getBoolean("sound");
            boolean bVibrate = bundle.getBoolean("vibrate");
            // Absolute epoch milliseconds; a missing time reads as 0, which is already past, so
            // the entry goes out on the next poll.
            long lnTime = bundle.getLong("time");
            notificationData.AddNotification(szId, lnTime, szTitle, szText, bSound, bVibrate);
        } else if (szType.equals("DelNotification")) {
            String szId = bundle.getString("id");
            notificationData.DelNotification(szId);
        } else if (szType.equals("DelAllNotification")) {
            notificationData.DelNotification();
        }else if(szType.equals("SetPendingIntent")){
            pendingIntent = bundle.getParcelable("pendingIntent");
            // Saved persistently, unlike the PendingIntent, as the fallback tap target.
            kvSaver.put("packagename", bundle.getString("packagename"));
        }else if(szType.equals("ClearPendingIntent")){
            pendingIntent = null;
        }
    }

    /**
     * Step returns null when nothing is scheduled and an empty list when nothing is due; both post
     * nothing. Entries with the same string id share an int id, so a later one replaces the
     * earlier notification on screen.
     */
    void DoNext() {
        ArrayList<Not_Data> lsTmp = notificationData.Step();
        if (lsTmp != null) {
            for (int i = 0; i < lsTmp.size(); ++i) {
                Not_Data data = lsTmp.get(i);
                SendNotification(idParser.GetNotificationIdByStrId(data.m_szId), data.m_szTitle, data.m_szText, data.m_bSound, data.m_bVibrate);
            }
        }
    }
    private void SendNotification(int nId, String szTitle, String szText, boolean enabledSound, boolean vibrate) {

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Same ringer-mode rule as NotificationSender: silent drops sound and vibration, and
        // vibrate drops sound.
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

        // Tap target is the activity's PendingIntent if one is set, else a launch intent for the
        // saved package. With neither, the builder keeps whatever content intent an earlier call
        // set, since the builder is shared.
        if(pendingIntent != null){
            mBuilder.setContentIntent(pendingIntent);
            Log.i("tvg-log","set exist pendingintent");
        }else if(kvSaver.containsKey("packagename")){
            String szPackName = kvSaver.get("packagename");
            Intent intent = getPackageManager().getLaunchIntentForPackage(szPackName);
            PendingIntent pIntent = PendingIntent.getActivity(NotificationService.this, 0, intent, 0);
            mBuilder.setContentIntent(pIntent);
            Log.i("tvg-log","set intent to launch application. packagename:" + szPackName);
        }
        // There is no cancel first, so an existing notification with this id is updated.
        mManager.notify(nId, mBuilder.build());
    }
    private void initNotifiManager() {
        mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Created once per service instance and reused for every post.
        mBuilder = new Notification.Builder(this.getBaseContext());
        mBuilder.setAutoCancel(true).setOngoing(false)
                .setSmallIcon(getResources().getIdentifier("ic_launcher", "drawable", getPackageName()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {

        SharedPreferences dataPrefs = getSharedPreferences("NotificationService_NotificationData", 0);
        // Loading drops entries whose time has passed, so anything that fell due while the service
        // was down is never shown; for example, an entry for 1000 ms loaded at 2000 ms is
        // discarded.
        notificationData = new ServiceData(dataPrefs);

        dataPrefs = getSharedPreferences("NotificationService_NotificationKey", 0);
        idParser = new NotificationIdParser(dataPrefs);

        dataPrefs = getSharedPreferences("NotificationService_KeyValueSaver", 0);
        kvSaver = new KeyValueSaver(dataPrefs);

        initNotifiManager();
        pendingIntent = null;

        if (threadinstance == null) {
            threadinstance = new PollingThread();
            threadinstance.start();
        }
    }

    @Override
    public void onDestroy() {
        if (threadinstance != null) {
            // The interrupt stops the loop at its next check, or makes sleep throw
            // InterruptedException, which breaks out and ends run.
            threadinstance.interrupt();
            threadinstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // intent may be null when the system restarts the service after killing it, and then
        // nothing is done.
        if (intent != null) {
            Bundle bundle = null;
            try {
                bundle = intent.getExtras();
            } catch (NullPointerException e) {

            }
            if (bundle != null)
                HandleBundle(intent.getExtras());
            else
                Log.i("tvg-log", "start NotificationService without extras");
        }

    }

    class PollingThread extends Thread {

        @Override
        public void run() {
            while (!isInterrupted()) {

                DoNext();

                try {
                    // A due entry can wait up to about five seconds past its time before it is
                    // posted.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Persists a string map as a key set under +KeyValueSaver+ plus one -KeyValueSaver- prefixed
     * entry per key. Every put rewrites the whole file: SaveData clears it and writes all entries
     * back before a blocking commit.
     */
    class KeyValueSaver {
        private HashMap<String, String> mMapKey2Value = new HashMap<String, String>();
        private SharedPreferences dataPrefs;
        private SharedPreferences.Editor dataEditor;

        public KeyValueSaver(SharedPreferences dataPrefs) {
            this.dataPrefs = dataPrefs;
            this.dataEditor = this.dataPrefs.edit();

            LoadData();
        }

        void LoadData() {
            mMapKey2Value.clear();

            // A null set loads nothing, and keys whose value entry is missing are skipped.
            Set<String> st = SharedPreferencesHandler.getStringSet(dataPrefs, "+KeyValueSaver+", null);

            if (st != null) {
                for (String s : st) {
                    String szId = dataPrefs.getString("-KeyValueSaver-" + s, null);
                    if (szId != null) {
                        mMapKey2Value.put(s, szId);
                    }
                }
            }
        }

        void SaveData() {
            dataEditor.clear();
            for (String szKey : mMapKey2Value.keySet()) {
                dataEditor.putString("-KeyValueSaver-" + szKey, mMapKey2Value.get(szKey));
            }

            SharedPreferencesHandler.putStringSet(dataEditor, "+KeyValueSaver+", mMapKey2Value.keySet());
            dataEditor.commit();
        }

        public boolean containsKey(String szKey) {
            return mMapKey2Value.containsKey(szKey);
        }

        public String get(String szKey) {
            return mMapKey2Value.get(szKey);
        }

        public void put(String szKey, String szValue) {
            mMapKey2Value.put(szKey, szValue);
            SaveData();
        }
    }

    /**
     * Gives each string id an int id that stays the same across restarts. Example on an empty
     * file: "daily" gets 1, "gift" gets 2 and the counter saved under "id" becomes 3; after a
     * restart "daily" is still 1 and the next new id is 3. Only DoNext calls it, so it runs on the
     * polling thread alone.
     */
    class NotificationIdParser
    {
        private HashMap<String, Integer> mMapKey2Id = new HashMap<String, Integer>();
        private int nId = 1;

        private SharedPreferences dataPrefs;
        private SharedPreferences.Editor dataEditor;

        public NotificationIdParser(SharedPreferences dataPrefs) {
            this.dataPrefs = dataPrefs;
            this.dataEditor = this.dataPrefs.edit();

            LoadData();
        }

        public int GetNotificationIdByStrId(String szId) {
            int nId;
            if (mMapKey2Id.containsKey(szId)) {
                nId = mMapKey2Id.get(szId);
            } else {
                nId = this.nId;
                ++this.nId;
                mMapKey2Id.put(szId, nId);
                SaveData();
            }
            return nId;
        }

        void LoadData() {
            mMapKey2Id.clear();

            nId = dataPrefs.getInt("id", 1);

            Set<String> st = SharedPreferencesHandler.getStringSet(dataPrefs, "+NotificationIdParser+", null);

            if (st != null) {
                for (String s : st) {
                    // -1 marks a missing entry; assigned ids start at 1.
                    int id = dataPrefs.getInt("-NotificationIdParser-" + s, -1);
                    if (id != -1) {
                        mMapKey2Id.put(s, id);
                    }
                }
            }
        }

        void SaveData() {
            // Clearing first removes entries that are no longer in the map; the counter is written
            // back with them.
            dataEditor.clear();

            for (String szKey : mMapKey2Id.keySet()) {
                dataEditor.putInt("-NotificationIdParser-" + szKey, mMapKey2Id.get(szKey));
            }

            SharedPreferencesHandler.putStringSet(dataEditor, "+NotificationIdParser+", mMapKey2Id.keySet());

            dataEditor.putInt("id", nId);

            dataEditor.commit();
        }
    }

    /**
     * Holds scheduled entries sorted by time and mirrors them to preferences as "size" plus Id,
     * Title, Text, Time, Sound and Vibrate keys suffixed by list index, e.g. Id0 and Time0 for the
     * first entry.
     */
    class ServiceData {

        ArrayList<Not_Data> m_lsData = new ArrayList<NotificationService.Not_Data>();

        private SharedPreferences dataPrefs;
        private SharedPreferences.Editor dataEditor;

        public ServiceData(SharedPreferences dataPrefs) {
            this.dataPrefs = dataPrefs;
            this.dataEditor = this.dataPrefs.edit();

            LoadData();
        }

        private void LoadData() {

            long lnCurrentTime = System.currentTimeMillis();
            int nSize = dataPrefs.getInt("size", 0);
            m_lsData.clear();

            for (int i = 0; i < nSize; ++i) {
                long nTime = dataPrefs.getLong("Time" + i, 0);
                // Only entries due now or later are kept. They are added in saved order, which was
                // sorted when saved, and their indices close up over the skipped ones.
                if (lnCurrentTime <= nTime) {
                    String szId = dataPrefs.getString("Id" + i, "");
                    String szTitle = dataPrefs.getString("Title" + i, "");
                    String szText = dataPrefs.getString("Text" + i, "");
                    boolean bSound = dataPrefs.getBoolean("Sound" + i, false);
                    boolean bVibrate = dataPrefs.getBoolean("Vibrate" + i, false);

                    Not_Data tmp = new Not_Data(szId, nTime, szTitle, szText, bSound, bVibrate);

                    m_lsData.add(tmp);
                }
            }
        }

        private void SaveData() {
            // Clearing first removes index keys beyond the new size left by a longer earlier list,
            // e.g. Id4 after the list shrinks from five entries to three.
            dataEditor.clear();

            int nSize = m_lsData.size();
            dataEditor.putInt("size", nSize);

            for (int i = 0; i < nSize; ++i) {

                Not_Data tmp = m_lsData.get(i);

                dataEditor.putString("Id" + i, tmp.m_szId);

                dataEditor.putString("Title" + i, tmp.m_szTitle);

                dataEditor.putString("Text" + i, tmp.m_szText);

                dataEditor.putLong("Time" + i, tmp.m_lnTime);

                dataEditor.putBoolean("Sound" + i, tmp.m_bSound);

                dataEditor.putBoolean("Vibrate" + i, tmp.m_bVibrate);
            }

            dataEditor.commit();
        }

        public synchronized void AddNotification(String szId, long timeInMillis, String szTitle, String szText, boolean enabledSound, boolean vibrate) {
            Not_Data tmp = new Not_Data(szId, timeInMillis, szTitle, szText, enabledSound, vibrate);
            m_lsData.add(tmp);
            Log.i("tvg-log","Add notification, currenttime: " + String.format("%d",System.currentTimeMillis()));
            Log.i("tvg-log","Add notification, currentadd: " + String.format("%d",timeInMillis));
            // Sorting after each add keeps the list in ascending time; Collections.sort is stable,
            // so entries with equal times keep their insertion order.
            Collections.sort(m_lsData);

            SaveData();
        }

        /**
         * Only scheduled entries are dropped; notifications already posted stay on screen. Returns
         * whether anything was removed and saves only then.
         */
        public synchronized boolean DelNotification() {
            boolean bChange = m_lsData.size() > 0;
            m_lsData.clear();
            if (bChange)
                SaveData();
            return bChange;
        }

        public synchronized boolean DelNotification(String szId) {
            boolean bChange = false;
            Log.i("tvg-log", "Begin del notification, id: " + szId);
            // Walks backwards so that removing an entry does not shift the ones still to visit;
            // every entry with this id is removed, not just the first.
            for (int i = m_lsData.size() - 1; i >= 0; --i) {
                Not_Data tmp = m_lsData.get(i);
                if (tmp.m_szId.equals(szId)) {
                    bChange = true;
                    Log.i("tvg-log", "Found one, idx: " + i + ", text: " + tmp.m_szText);
                    m_lsData.remove(i);
                }
            }
            if (bChange)
                SaveData();
            return bChange;
        }

        /**
         * Called from the polling thread. Returns null if nothing is scheduled; otherwise it
         * removes the entries whose time is at or before now, saves, and returns them in reverse
         * list order.
         */
        public synchronized ArrayList<Not_Data> Step() {
            if (m_lsData.size() == 0)
                return null;

            ArrayList<Not_Data> rlt = new ArrayList<Not_Data>();
            long lnCurrent = System.currentTimeMillis();
            for (int i = m_lsData.size() - 1; i >= 0; --i) {
                Not_Data tmp = m_lsData.get(i);
                if (tmp.m_lnTime <= lnCurrent) {
                    rlt.add(tmp);
                    m_lsData.remove(i);
                }
            }
            if (rlt.size() > 0)
                SaveData();
            return rlt;
        }
    }

    /**
     * One scheduled notification; ordering uses the time alone.
     */
    public class Not_Data implements Comparable {

        public String m_szId = "null";
        public long m_lnTime = 0;
        public String m_szTitle;
        public String m_szText;
        public boolean m_bSound = true;
        public boolean m_bVibrate = true;

        public Not_Data(String szId, long nTime, String szTitle, String szText, boolean bSound, boolean bVibrate) {
            m_lnTime = nTime;
            m_szTitle = szTitle;
            m_szText = szText;
            m_bSound = bSound;
            m_bVibrate = bVibrate;
            m_szId = szId;
        }

        @Override
        public int compareTo(Object other) {
            // Throws ClassCastException if compared with anything other than a Not_Data.
            Not_Data otherData = (Not_Data) other;
            // Compares instead of subtracting, so large time differences cannot overflow the int
            // result.
            if (this.m_lnTime > otherData.m_lnTime) {
                return 1;
            } else if (this.m_lnTime < otherData.m_lnTime) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
