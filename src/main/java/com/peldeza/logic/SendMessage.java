/*
 * Gathers a device identifier, the OS release, the model, the app version, the screen size and a
 * channel id into an XML logon request, then posts it to a web service on a background thread
 * through Connection.HttpConnection. The constructor captures the telephony, display and Wi-Fi
 * services that GetData reads, so GetData depends on a fully constructed object. start builds the
 * payload on the calling thread, and the worker thread stores the server reply in responseMessage.
 */
package com.peldeza.logic;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.peldeza.com.Configure;
import com.peldeza.com.Tools;
import com.peldeza.net.Connection;

public class SendMessage  {
	
	private String TAG = "SendMessage";
	private TelephonyManager man;
	private DisplayMetrics displaysMetrics;
	private String responseMessage;
	private WifiManager wifi;
	
	public SendMessage(Context ctx){
		man = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		displaysMetrics = new DisplayMetrics();
		((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		responseMessage = null;
		wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
	}
	public void start(){
		// The XML is built before the thread starts, so device lookups run on the caller's thread
		// and only the network call runs in the background.
		final String data = GetData();
		Log.i(TAG, "sendMessage = " + data);
		new Thread() {
			public void run() {
				try {
					responseMessage = Connection.HttpConnection("ws.service.example", "clientInfoSave.jsp", data, Configure.CONN_TPYE_POST);
				} catch (Exception e) {
					Log.i(TAG, "Sending Message Error...");
					e.printStackTrace();
				}
				Log.i(TAG, "responseMessage = " +  responseMessage);
			}
		}.start();
	}
	public String getResponseMessage(){
		return null;
	}
	/**
	 * Falls back to the Wi-Fi MAC address when the telephony service gives no device id.
	 */
	private String GetDeviceId(){
		String uid = man.getDeviceId();
		if(uid == null){
			uid = getLocalMacAddress();
		}
		return uid;
	}
	private String getLocalMacAddress(){
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	private String GetData(){
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<LogonRequest>");
		sb.append("<uid>" + GetDeviceId() + "</uid>");
		sb.append("<product>Belbebex</product>");
		sb.append("<platform>Android " + android.os.Build.VERSION.RELEASE + "</platform>");
		sb.append("<model>" +  android.os.Build.MODEL + "</model>");
		sb.append("<version>" + Tools.GetCurrentVersion() + "</version>");
		sb.append("<resolution>" + GetResolution() + "</resolution>");
		sb.append("<channelid>" + Tools.GetChannelId() + "</channelid>");
		sb.append("</LogonRequest>");
		return sb.toString();
	}
	private String GetResolution(){
		// Height comes first, so a portrait screen 1080 pixels wide and 1920 high yields
		// "1920*1080".
		String showSize = new StringBuilder(String.valueOf(displaysMetrics.heightPixels)).append("*").append(displaysMetrics.widthPixels).toString();
		return showSize;
	}
}
