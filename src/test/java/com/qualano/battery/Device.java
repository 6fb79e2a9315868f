package com.qualano.battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Stand-in for the device: its battery sends the sticky ACTION_BATTERY_CHANGED broadcast, with the
 * extras the app reads; it starts the service the app asked for, and opens its launcher.
 */
final class Device {

	static Intent battery(int level, int plugged) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PRESENT, true)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 305)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
				.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
	}

	private static long sentAt;

	/** Sends the state the given minutes after the previous one, on Robolectric's clock. */
	static void sendAfter(long minutes, Intent battery) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(sentAt + minutes * 60000 - SystemClock.uptimeMillis()));
		send(battery);
	}

	static void send(Intent battery) {
		sentAt = SystemClock.uptimeMillis();
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the activity the manifest names as launcher, as a new process would: no page cached. */
	static Activity openLauncher() throws ClassNotFoundException {
		SampleTabsWithIcons.GoogleMusicAdapter.batteryFragment = null;
		SampleTabsWithIcons.GoogleMusicAdapter.settingsFragment = null;
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, launch).setup().get();
	}

	/** The app's ongoing notification, or null. */
	static Notification notification() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	/** Creates and starts the service named by the app's next recorded start request. */
	static ServiceController<? extends Service> startRequestedService() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent request = shadowOf(app).getNextStartedService();
		Class<? extends Service> service = Class.forName(request.getComponent().getClassName()).asSubclass(Service.class);
		return Robolectric.buildService(service, request).create().startCommand(0, 1);
	}
}
