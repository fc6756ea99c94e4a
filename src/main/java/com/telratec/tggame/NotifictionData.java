/*
 * Keeps a queue of pending notifications, sorted by due time, on a shared instance. Each call to
 * Step hands entries that are due to NotificationSender and drops them. AddNotifiction appends an
 * entry and re-sorts the queue. DelNotifiction removes entries by id, and DelNotification empties
 * the queue.
 */
package com.telratec.tggame;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class NotifictionData 
{
	public class Not_Data implements Comparable
	{
		public Not_Data( String id, long lntime, String title, String text, boolean bSound, boolean bVibrate )
		{
			m_lnTime = lntime;
			m_szTitle = title;
			m_szText = text;
			m_bSound = bSound;
			m_bVibrate = bVibrate;
			m_szId = id;
		}
		public String m_szId = "null";
		public long m_lnTime = 0;
		public String m_szTitle, m_szText;
		public boolean m_bSound = true;
		public boolean m_bVibrate = true;
		@Override
		public int compareTo( Object another ) 
		{
			Not_Data data = (Not_Data)another;
			// Ordering uses only the due time in milliseconds, as compared with
			// System.currentTimeMillis() in Step. Collections.sort is stable, so entries with
			// equal times keep their insertion order.
			return Long.compare( m_lnTime, data.m_lnTime );
		}
	};
	
	public static NotifictionData Instance = new NotifictionData();
	private ArrayList<Not_Data> m_lsDatas = new ArrayList<NotifictionData.Not_Data>();
	public void AddNotifiction( String id, long lnTime, String title, String text, boolean bSound, boolean bVibrate )
	{
		Not_Data data = new Not_Data( id, lnTime, title, text, bSound, bVibrate );
		m_lsDatas.add( data );
		Log.i( "tvg-log", "Add notification, currenttime: " + String.format( "%d", System.currentTimeMillis() ) );
		Log.i( "tvg-log", "Add notification, currentadd: " + String.format( "%d", lnTime ) );
		Collections.sort( m_lsDatas );
	}
	public void DelNotification()
	{
		m_lsDatas.clear();
	}
	public void DelNotifiction( String id )
	{
		Log.i( "tvg-log", "Begin del notification, id: " + id );
		// Walking backwards lets remove(i) drop every matching id without skipping the element
		// that shifts into index i.
		for( int i = m_lsDatas.size() - 1; i >= 0 ; i-- )
		{
			Not_Data data = m_lsDatas.get( i );
			if( data.m_szId.equals( id ) )
			{
				Log.i( "tvg-log", "Found one, idx: " + i + ", text: " + data.m_szText );
				m_lsDatas.remove( i );
			}
		}
	}
	public void Step()
	{
		if( m_lsDatas.size() == 0 )
			return ;
		try
		{
			// Due entries are gathered first so that m_lsDatas is not changed while it is being
			// scanned.
			ArrayList< Not_Data > lsData = new ArrayList<NotifictionData.Not_Data>();
			for( int i = 0; i < m_lsDatas.size(); i++ )
			{
				Not_Data data = m_lsDatas.get( i );
				if( data.m_lnTime <= System.currentTimeMillis() )
				{
					lsData.add( data );
				}
			}
			for( int i = 0; i < lsData.size(); i++ )
			{
				Not_Data data = lsData.get( i );
				NotificationSender.Instance.SendNotification( data.m_szId, data.m_szTitle, data.m_szText, data.m_bSound, data.m_bVibrate );
				// Not_Data does not override equals, so this removes this exact entry, not others
				// sharing its id.
				m_lsDatas.remove( data );
			}
		}
		catch( Exception ex )
		{
			// If a send throws, the loop stops and unsent entries stay queued for the next Step.
			MainActivity.szLastError = ex.toString();
		}
	}
}
