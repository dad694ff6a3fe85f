/*
 * Builds a Gears-style location request in JSON, either from the connected Wi-Fi access point
 * (BSSID and signal strength) or from the GSM serving cell (cell id, area code, country and
 * network codes). post() adds the shared fields, sends the request through Connection, and takes
 * location.address.city from the answer. Each lookup returns null when the radio data or the city
 * is missing, while network and parse failures propagate as exceptions.
 */
package com.peldeza.location;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.peldeza.com.Configure;
import com.peldeza.net.Connection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the location service (the Gears geolocation protocol, www.google.com/loc/json) for the
 * city of the connected Wi-Fi access point or of the serving cell.
 */
public class AddressTask implements IAddressTask {
	private final Activity context;
	/**
	 * post() reads postType to set radio_type: 0 sends "gsm" and any other value sends "wifi",
	 * whichever do*Post method was called.
	 */
	private final int postType;//0: 基站, 1: wifi

	public AddressTask(Activity context, int postType) {
		this.context = context;
		this.postType = postType;
	}

	public MLocation doWifiPost() throws Exception {
		WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo();
		// Without connection info or a BSSID there is no access point to describe.
		if (info == null || info.getBSSID() == null)
			return null;
		JSONObject tower = new JSONObject().put("mac_address", info.getBSSID())
				.put("signal_strength", info.getRssi());
		return post(new JSONObject().put("wifi_towers", new JSONArray().put(tower)));
	}

	public MLocation doApnPost() throws Exception {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A null cell location, or one that is not GSM, fails the instanceof test, so the lookup
		// returns null.
		if (!(tm.getCellLocation() instanceof GsmCellLocation))
			return null;
		GsmCellLocation cell = (GsmCellLocation) tm.getCellLocation();
		String operator = tm.getNetworkOperator();
		JSONObject tower = new JSONObject().put("cell_id", cell.getCid()).put("location_area_code", cell.getLac());
		// The operator string is the country code followed by the network code, so "46000" gives
		// "460" and "00". The length has to exceed 3 for a network code to remain; otherwise both
		// codes are left out.
		if (operator != null && operator.length() > 3)
			tower.put("mobile_country_code", operator.substring(0, 3)).put("mobile_network_code", operator.substring(3));
		return post(new JSONObject().put("cell_towers", new JSONArray().put(tower)));
	}

	private MLocation post(JSONObject request) throws Exception {
		request.put("version", "1.1.0").put("request_address", true).put("radio_type", postType == 0 ? "gsm" : "wifi");
		String answer = Connection.HttpConnection("www.google.com", "loc/json", request.toString(), Configure.CONN_TPYE_POST);
		// optJSONObject turns a missing "location" or "address" into null instead of throwing, but
		// an answer that is not JSON makes the constructor throw.
		JSONObject address = new JSONObject(answer).optJSONObject("location");
		address = address == null ? null : address.optJSONObject("address");
		// An empty city string counts as not found, the same as no city at all.
		if (address == null || address.optString("city").length() == 0)
			return null;
		MLocation location = new MLocation();
		location.city = address.optString("city");
		return location;
	}
}
