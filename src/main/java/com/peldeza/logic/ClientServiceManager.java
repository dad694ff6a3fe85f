/*
 * Turns the push service on or off according to a notification mode kept in the
 * "client_preferences" store. In modes 2 and 3 it also sets a repeating alarm that toggles the
 * service. RunAndroidpnService applies the mode directly. RunTimeScheduleAndroidpnService is the
 * entry that AlarmReceiver calls on each broadcast, and it flips the service using the
 * SETTINGS_ANDROIDPN_RUN flag kept in the same preferences.
 */
package com.peldeza.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.belbebex.ui.R;

import org.androidpn.client.ServiceManager;

public class ClientServiceManager {
	private String TAG = "ClientServiceManager";
	private Context context;
	
	private SharedPreferences sharedPrefs;
	private ServiceManager serviceManager;
	private String SCHEDULE_ACTION = "android.intent.action.STARTMYAP";
	
	//初始化拿到Application的上下文
	public ClientServiceManager(Context context){
		this.context = context;
		
		sharedPrefs = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		
		serviceManager = new ServiceManager(this.context);
		serviceManager.setNotificationIcon(R.drawable.icon);
	}
	
	//读取当前消息推送的情况
	public int Get_SETTINGS_NOTIFICATION_ENABLED(){
		// The mode defaults to 1, which RunAndroidpnService treats as stop.
		int currentSetting = sharedPrefs.getInt("SETTINGS_NOTIFICATION_ENABLED",
		        1);
		return currentSetting;
	}
	
	//读取当前消息推送的启动情况
	private Boolean Get_SETTINGS_ANDROIDPN_RUN(){
		Boolean currentRUN = sharedPrefs.getBoolean("SETTINGS_ANDROIDPN_RUN",
														false);
		return currentRUN;
	}
	
	//消息推送服务状态变化后打上标记
	private void Set_SETTINGS_ANDROIDPN_RUN(boolean RUN){
		SharedPreferences settings = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		settings.edit()
	    	.putBoolean("SETTINGS_ANDROIDPN_RUN", RUN)
	    	.commit();
	}
	
	//开启时间计划
	private void StartTimeSchedule(int id){
		AlarmManager alarmManager=(AlarmManager) context.getSystemService(context.ALARM_SERVICE);
	    Intent intent = new Intent(SCHEDULE_ACTION);
	    // Uses the same action and request code 0 on every call, so a repeat call yields a
	    // matching PendingIntent and the new alarm replaces the earlier one instead of adding a
	    // second.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,intent, Intent.FILL_IN_ACTION);
	    // The first alarm fires one interval from now: 6 hours for mode 2 and 12 hours otherwise,
	    // matching the repeat interval chosen below.
	    long firstime=System.currentTimeMillis() + (id==2 ? 6 : 12)*60*60*1000;
	    if (id==2){
	    	alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstime, 6*60*60*1000, pendingIntent);
	    }
	    else{
	    	alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstime, 12*60*60*1000, pendingIntent);
	    }
	     
	    Log.i(TAG,"Run AlarmRecevier in 20 sec...");  
	}
	//一般的推送服务
	public void RunAndroidpnService(){
		int id = Get_SETTINGS_NOTIFICATION_ENABLED();
		Log.i(TAG,"Current notificationID is:"+ id);
		// Values outside 0 to 3 leave the service and the alarm untouched.
		switch(id){
		case 0:
			RestartService();
			break;
		case 1:
			StopService();
			break;
		case 2:
		case 3:
			RestartService();
			// Records that the service is on, so the first alarm will stop it.
			Set_SETTINGS_ANDROIDPN_RUN(true);
			StartTimeSchedule(id);
			break;
		}
	}
	//由时间计划以及消息开关开启后进入此流程
	public void RunTimeScheduleAndroidpnService(){
		int id = Get_SETTINGS_NOTIFICATION_ENABLED();
		Log.i(TAG,"Current notificationID is:"+ id);
		switch(id){
		case 0:
			break;
		case 1:
			break;
		case 2:
		case 3:
			// Alternates on each alarm. For example, in mode 2 the service starts now, the alarm 6
			// hours later stops it, and the one 12 hours later starts it again. Modes 0 and 1
			// ignore the alarm.
			Boolean flag = Get_SETTINGS_ANDROIDPN_RUN();
			if (flag){
				StopService();
				Set_SETTINGS_ANDROIDPN_RUN(false);
			}
			else
			{
				RestartService();
				Set_SETTINGS_ANDROIDPN_RUN(true);
			}
			break;
		}
	}
	
	private void StopService(){
		serviceManager.stopService();
	}
	
	private void RestartService(){
		serviceManager.stopService();
        serviceManager.startService();
	}
}
