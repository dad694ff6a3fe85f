/*
 * On each received broadcast, builds a ClientServiceManager with the receiver's context and runs
 * its alarm-driven toggle of the push service.
 */
package com.peldeza.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

	private String TAG = "ALARMRECEIVER";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "In AlarmReceiver");
		ClientServiceManager messageService = new ClientServiceManager(context);
		messageService.RunTimeScheduleAndroidpnService();
	}

}
