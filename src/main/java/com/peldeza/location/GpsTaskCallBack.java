/*
 * Callback receiving either GPS data or a connection timeout.
 */
package com.peldeza.location;

/**
 * Gps 回调接口
 */
public interface GpsTaskCallBack {
	
	public void gpsConnected(GpsTask.GpsData data);
	
	public void gpsConnectedTimeOut();
}
