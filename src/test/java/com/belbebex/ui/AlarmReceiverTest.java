/*
 * Robolectric tests of the push schedule. Sending the STARTMYAP broadcast and idling the main
 * looper lets the receiver act, and the tests then read the services it started or stopped and the
 * flags in client_preferences. With SETTINGS_NOTIFICATION_ENABLED at 2, each alarm toggles
 * NotificationService and SETTINGS_ANDROIDPN_RUN; at 1, the client is left stopped. The second
 * test checks that starting the client through ClientServiceManager schedules a repeating alarm
 * every six hours whose first firing comes one interval later.
 */
package com.belbebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.peldeza.logic.ClientServiceManager;

import org.androidpn.client.NotificationService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import stub.backend.StubRunner;

/** The push schedule's broadcast switches the push client on and off in turn. */
@RunWith(StubRunner.class)
public class AlarmReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void alarm() {
		app.sendBroadcast(new Intent("android.intent.action.STARTMYAP"));
		// Idling the main looper delivers the broadcast to its receiver, so its effects are
		// visible before the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scheduledPushTogglesTheClientAndPushOffLeavesItAlone() {
		SharedPreferences prefs = app.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		// The test starts from a stopped client, so the first alarm is expected to start it.
		prefs.edit().putInt("SETTINGS_NOTIFICATION_ENABLED", 2).putBoolean("SETTINGS_ANDROIDPN_RUN", false).commit();

		alarm();
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(prefs.getBoolean("SETTINGS_ANDROIDPN_RUN", false));

		// Clearing the recorded starts means the next check sees only what the second alarm does.
		shadowOf(app).clearStartedServices();
		alarm();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(prefs.getBoolean("SETTINGS_ANDROIDPN_RUN", true));

		// With the mode at 1 and the run flag left false by the second alarm, a third alarm must
		// neither start the service nor set the flag.
		prefs.edit().putInt("SETTINGS_NOTIFICATION_ENABLED", 1).commit();
		alarm();
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(prefs.getBoolean("SETTINGS_ANDROIDPN_RUN", true));
	}

	@Test
	public void theScheduleLeavesTheClientItStartedRunningForItsFirstInterval() {
		SharedPreferences prefs = app.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		prefs.edit().putInt("SETTINGS_NOTIFICATION_ENABLED", 2).commit();
		new ClientServiceManager(app).RunAndroidpnService();
		assertTrue(prefs.getBoolean("SETTINGS_ANDROIDPN_RUN", false));
		ScheduledAlarm first = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// 6 h × 60 min × 60 s × 1000 ms = 21,600,000 ms.
		assertEquals(6 * 60 * 60 * 1000, first.interval);
		// The first trigger must fall after now plus the interval minus one minute; the minute
		// allows for time passing between scheduling and this check.
		assertTrue("the first alarm comes an interval later", first.triggerAtTime > System.currentTimeMillis() + first.interval - 60000);
	}
}
