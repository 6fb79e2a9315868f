/*
 * Checks the notification the running service posts for each battery broadcast: its icon by level,
 * its title from the remaining-time estimate, and its text of health, temperature and voltage. The
 * "IsTempC" and "notification" default preferences switch the unit and the posting, and each test
 * starts the service first.
 */
package com.qualano.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryReceiverTest {

	private Context app;

	@Before
	public void startService() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Device.startRequestedService();
	}

	@Test
	public void eachBroadcastPostsOngoingNotification() {
		Device.send(Device.battery(60, 0));
		// Two percent in 10 min gives 5 min per percent, so 58 × 5 = 290 min. The temperature 305
		// and voltage 4123 from Device.battery show as 30.5°C and 4.12V.
		Device.sendAfter(10, Device.battery(58, 0));
		Notification n = Device.notification();
		assertEquals(R.drawable.status_58_honeycomb, n.getSmallIcon().getResId());
		assertEquals("4 hours 50 min left", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Good / 30.5°C / 4.12V", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT,
				n.flags & (Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT));
	}

	@Test
	public void settingsChooseNotificationAndUnit() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IsTempC", false).commit();
		Device.send(Device.battery(58, 0));
		// 30.5°C × 9/5 + 32 = 86.9°F.
		assertEquals("Good / 86.9°F / 4.12V", Device.notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Clears the earlier notification, so the null below shows that nothing new was posted.
		app.getSystemService(NotificationManager.class).cancelAll();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification", false).commit();
		Device.send(Device.battery(57, 0));
		assertNull(Device.notification());
	}

	@Test
	public void levelIsRawOverScaleAndHealthIsNamed() {
		// The level is divided by the scale before the icon is chosen: 150 / 200 = 75%.
		Device.send(Device.battery(150, 0).putExtra(BatteryManager.EXTRA_SCALE, 200)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT));
		Notification n = Device.notification();
		assertEquals(R.drawable.status_75_honeycomb, n.getSmallIcon().getResId());
		assertEquals("Overheat / 30.5°C / 4.12V", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void noPresentBatteryPostsNothing() {
		Device.send(Device.battery(58, 0).putExtra(BatteryManager.EXTRA_PRESENT, false));
		assertNull(Device.notification());
	}
}
