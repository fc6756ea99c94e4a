/*
 * Counts every broadcast it receives in a static counter and calls Step on the shared
 * NotifictionData instance each time.
 */
package com.telratec.tggame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver 
{
	static int receiveCount=0;
	@Override
	public void onReceive(Context context, Intent intent) {
		receiveCount++;
		NotifictionData.Instance.Step();
	}

}
