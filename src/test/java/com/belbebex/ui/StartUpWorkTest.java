package com.belbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.peldeza.com.Tools;
import com.peldeza.logic.GetCity;
import com.peldeza.logic.SendMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWifiInfo;

import stub.backend.Location;
import stub.backend.StubRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(StubRunner.class)
public class StartUpWorkTest {

	@Test
	public void logonRequestReachesTheBackendAndTheCityComesFromTheAccessPoint() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Tools.currentContext = activity;
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("02:00:00:00:00:00");
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		int before = Location.logons.size();

		new SendMessage(activity).start();
		Tools.city = null;
		new GetCity(activity).start();

		Await.until("the logon and the city", () -> Location.logons.size() > before && Tools.city != null);
		assertTrue(Location.logons.get(before).contains("<channelid>1001</channelid>"));
		assertEquals("北京", Tools.city);
	}
}
