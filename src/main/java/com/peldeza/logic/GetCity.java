/*
 * Resolves the current city into the shared Tools.city field. The constructor captures a last
 * known position, trying the GPS provider first and the network provider as fallback. start then,
 * on its own thread, tries a Wi-Fi based lookup through AddressTask. Only if Tools.city is still
 * null does it reverse-geocode the stored position. start returns before the lookup ends, so
 * callers must read Tools.city later.
 */
package com.peldeza.logic;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.peldeza.com.Tools;
import com.peldeza.location.AddressTask;
import com.peldeza.location.IAddressTask;

import java.util.List;
import java.util.Locale;

public class GetCity{
	private String TAG = "GetCity";
	static final String GOOGLE_MAPS_API_KEY = "abcdefg";
	private Geocoder geocoder;
	private Location currentLocation;
	private Context m_context;

	private LocationManager locationManager;
	private IAddressTask.MLocation mlocation;
	
	public GetCity(Context context){
		super();
		m_context = context;
		locationManager = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);	
		geocoder = new Geocoder(context, Locale.getDefault());
		try{
			// An exception here, like a null result, falls through to the network provider below.
			currentLocation = locationManager.getLastKnownLocation("gps");
		}catch (Exception e){
			currentLocation = null;
		}
		mlocation = null;
		if (currentLocation == null){
			currentLocation = locationManager.getLastKnownLocation("network");
		}
	}
	
	public void start(){
		new Thread(){
		  public void run(){
			  try {
				// The cast needs an Activity context; a failed cast or lookup is caught and leaves
				// mlocation null.
				mlocation = new AddressTask((Activity)m_context,1).doWifiPost();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (mlocation != null){
				Tools.city = mlocation.toString();
			}	
			Log.d(TAG, "Use Wifi:city = " + Tools.city);
			// A city already set, by the Wi-Fi step or an earlier call, is kept; the geocoder runs
			// only when the field is still null.
			if (Tools.city == null){
				Log.d(TAG, "start to use network to get city...");
				if (currentLocation != null){
					Log.d(TAG, "currentLocation = " + currentLocation.toString());
					String temp = getAddressbyGeoPoint(currentLocation);
					// Rejects null (the lookup threw) and "" (no address found). A found locality
					// arrives with a trailing newline, e.g. "Paris\n".
					if (temp != null && temp.length() >= 2){
						Tools.city = temp;
						Log.d(TAG, "Use Network:city = " + Tools.city);
					}
				}
			}
		  }
		 }.start();
	}
    
    /**
     * This method is used to lookup the address information when latitude and 
     * longitude are given (reverse geocoding)
     * @param location instance of Location class
     * @return string address information
     */
    private String getAddressbyGeoPoint(Location location){   
    	
    	String strReturn = null;
        try {
             List<Address> lstAddress = 
            	 geocoder.getFromLocation(
                 location.getLatitude(), location.getLongitude(), 1);
             StringBuilder sb = new StringBuilder();
             // Asks for at most one result and uses only its locality.
             if (lstAddress.size()>0) {
                 Address adsLocation = lstAddress.get(0);
                 sb.append(adsLocation.getLocality()).append("\n");
             }         
             strReturn=sb.toString();
       }catch (Exception e) {
           e.printStackTrace();
       }
       return strReturn;
    }
}
