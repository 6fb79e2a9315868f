/*
 * Checks the launcher activity's two pages against the battery broadcasts the service receives.
 * The battery page shows level, estimate, plug icon and colored fill; the settings page shows
 * health, technology, voltage and temperature, with the unit switch, the notification checkbox and
 * the power-usage button. Each test starts the service and opens the launcher anew with no page
 * cached, so views are looked up on a fresh activity.
 */
package com.qualano.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.viewpagerindicator.UnderlinePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SampleTabsWithIconsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private Activity activity;

	@Before
	public void open() throws Exception {
		Device.startRequestedService();
		activity = Device.openLauncher();
	}

	/**
	 * Reads the current text of a TextView on either page.
	 */
	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void opensWithTwoPagesAndIndicator() {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// Views of both pages are found right after opening, so both pages exist before any swipe.
		assertNotNull(activity.findViewById(R.id.textView_percent));
		assertNotNull(activity.findViewById(R.id.textView_healt));
		((UnderlinePageIndicator) activity.findViewById(R.id.indicator)).setCurrentItem(1);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void batteryPageShowsLevelPlugAndFill() {
		// The views are fetched once, before the broadcasts; the asserts below show that the page
		// updates these same views in place.
		View plugged = activity.findViewById(R.id.imageView_plugged1);
		View fill = activity.findViewById(R.id.LinearLayout_middle_fill);
		Device.send(Device.battery(60, 0));
		// A 2-percent drop in 10 min gives 5 min per percent, which makes 290 min at 58%.
		Device.sendAfter(10, Device.battery(58, 0));
		assertEquals("58%", text(R.id.textView_percent));
		assertEquals("4 hours 50 min left", text(R.id.textView_timeinfo));
		assertEquals(View.INVISIBLE, plugged.getVisibility());
		assertEquals(app.getColor(R.color.BatteryGreen), ((ColorDrawable) fill.getBackground()).getColor());

		Device.send(Device.battery(30, BatteryManager.BATTERY_PLUGGED_USB));
		assertEquals(View.VISIBLE, plugged.getVisibility());
		// The fill goes green at 58%, yellow at 30% and red at 10%, whether or not the battery is
		// plugged.
		assertEquals(app.getColor(R.color.BatteryYellow), ((ColorDrawable) fill.getBackground()).getColor());

		Device.send(Device.battery(10, BatteryManager.BATTERY_PLUGGED_AC));
		assertEquals(View.VISIBLE, plugged.getVisibility());
		assertEquals(app.getColor(R.color.BatteryRed), ((ColorDrawable) fill.getBackground()).getColor());

		// Wireless charging leaves the plug icon hidden; only USB and AC show it here.
		Device.send(Device.battery(10, BatteryManager.BATTERY_PLUGGED_WIRELESS));
		assertEquals(View.INVISIBLE, plugged.getVisibility());
	}

	@Test
	public void settingsPageShowsBatteryAndFlipsUnit() {
		Device.send(Device.battery(58, 0).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_COLD));
		assertEquals("Cold", text(R.id.textView_healt));
		assertEquals("Li-ion", text(R.id.textView_tech));
		assertEquals("4.12V", text(R.id.textView_voltage));
		assertEquals("30.5°C", text(R.id.textView_temperature));

		// Tapping the temperature row switches to Fahrenheit and saves IsTempC as false, the same
		// preference the notification text reads.
		activity.findViewById(R.id.RelativeLayout_temp).performClick();
		assertEquals("86.9°F", text(R.id.textView_temperature));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("IsTempC", true));
	}

	@Test
	public void notificationBoxCancelsAndRepostsNotification() {
		// A broadcast is sent first, so there is a notification to cancel and a state to repost.
		Device.send(Device.battery(58, 0));
		View box = activity.findViewById(R.id.checkBox_notification);
		box.performClick();
		assertNull(Device.notification());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("notification", true));

		// The second tap reposts without a new broadcast, and its text still matches the state
		// last sent.
		box.performClick();
		assertEquals("Good / 30.5°C / 4.12V", Device.notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void usageButtonOpensUsageScreenOnlyWhereOneResolves() {
		View usage = activity.findViewById(R.id.button_usage);
		usage.performClick();
		// Nothing resolves ACTION_POWER_USAGE_SUMMARY yet, so the tap must start no activity.
		assertNull(shadowOf(app).getNextStartedActivity());

		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.settings";
		info.activityInfo.name = "PowerUsageSummary";
		// Registers a settings activity for the action, after which the same tap starts it.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY), info);
		usage.performClick();
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(app).getNextStartedActivity().getAction());
	}
}
