/*
 * Handles battery broadcasts by reading level, health, temperature, voltage and plug type from the
 * intent. It asks its BatteryCalculator for a remaining-time text and, when the notification
 * preference allows, builds an ongoing notification from these values. The built notification is
 * kept in a static field, so ShowNotify can post it again later under the same id. The calculator
 * belongs to the receiver instance, so its learned state lasts only as long as that instance.
 */
package com.qualano.battery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class BatteryReceiver extends BroadcastReceiver {
	/**
	 * One calculator per receiver; readings must keep arriving at the same instance for rates to
	 * be measured.
	 */
	BatteryCalculator calculator = new BatteryCalculator();
	/**
	 * Most recent notification, shared statically so it can be posted again without a new
	 * broadcast.
	 */
	public static Notification lastNotification;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Debug", "Battery Receiver On Receive");

		final Bundle bundle = intent.getExtras();
		// Broadcasts without extras carry no battery data and are ignored.
		if (bundle != null) {
			final boolean isPresent = intent.getBooleanExtra(
					android.os.BatteryManager.EXTRA_PRESENT, false);
			final String tech = intent
					.getStringExtra(android.os.BatteryManager.EXTRA_TECHNOLOGY);
			int status = intent.getIntExtra(
					android.os.BatteryManager.EXTRA_STATUS, -1);
			final int rawlevel = intent.getIntExtra(
					android.os.BatteryManager.EXTRA_LEVEL, -1);
			final int scale = intent.getIntExtra(
					android.os.BatteryManager.EXTRA_SCALE, -1);
			// Temperature arrives in tenths of a degree Celsius and voltage in millivolts; both
			// are widened to float for the divisions below.
			final float temp = intent.getIntExtra(
					android.os.BatteryManager.EXTRA_TEMPERATURE, -1);
			final float voltage = intent.getIntExtra(
					android.os.BatteryManager.EXTRA_VOLTAGE, -1);
			final int health = intent.getIntExtra(
					android.os.BatteryManager.EXTRA_HEALTH, -1);
			final int chargePlug = intent.getIntExtra(
					android.os.BatteryManager.EXTRA_PLUGGED, -1);
			// Any other plug value, including -1 when the extra is absent, sets both flags false,
			// which the calculator treats as discharging.
			final boolean isChargingUsb = (chargePlug == BatteryManager.BATTERY_PLUGGED_USB);
			final boolean isChargingAC = (chargePlug == BatteryManager.BATTERY_PLUGGED_AC);

			if (isPresent) {
				// Missing extras default to -1, so this skips readings without a usable level or
				// scale and never divides by zero.
				if (rawlevel >= 0 && scale > 0) {
					// Example: rawlevel 45 on scale 50 gives 90; integer division rounds down.
					final int level = 100 * rawlevel / scale;
					
					// get resource
					int healthString = R.string.battery_health_over_voltage;
					// Health values not listed, including the -1 default, keep the over-voltage
					// string set above.
					switch (health) {
					case BatteryManager.BATTERY_HEALTH_COLD:
						healthString = R.string.battery_health_cold;
						break;

					case BatteryManager.BATTERY_HEALTH_DEAD:
						healthString = R.string.battery_health_dead;
						break;

					case BatteryManager.BATTERY_HEALTH_GOOD:
						healthString = R.string.battery_health_good;
						break;

					case BatteryManager.BATTERY_HEALTH_OVERHEAT:
						healthString = R.string.battery_health_overheat;
						break;

					case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
						healthString = R.string.battery_health_over_voltage;
						break;

					case BatteryManager.BATTERY_HEALTH_UNKNOWN:
						healthString = R.string.battery_health_unknown;
						break;

					case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
						healthString = R.string.battery_health_unknown;
						break;
					}

					// convert voltage
					String voltageMsg = String.format("%.2fV", voltage / 1000);

					// get strings
					final String healthMsg = context.getResources().getString(healthString);
					// The temperature unit and the notification switch both come from the default
					// preferences, and both default to true.
					final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

					String temperatureMsg = "";
					boolean isTempC = settings.getBoolean("IsTempC", true);
					// Example: a raw value of 315 shows as 31.5°C, or 31.5 × 1.8 + 32 = 88.7°F.
					if (isTempC) {
						temperatureMsg = String.format(context.getResources().getConfiguration().locale, "%.1f°C", temp / 10);
					} else {
						temperatureMsg = String.format(context.getResources().getConfiguration().locale, "%.1f°F", temp / 10 * 1.8 + 32);
					}

					String batteryMsg = String.format(context.getResources().getConfiguration().locale, "%d", level);
					batteryMsg = batteryMsg + '%';

					// Called on every broadcast, even with notifications off, so the calculator
					// keeps learning rates.
					String remainingTimeText = calculator.GetRemainingTime(level, context, isChargingUsb, isChargingAC);

					if (settings.getBoolean("notification", true)) {
						// The icon is looked up by name from the level and the suffix
						// BatteryService chose, for example status_90_honeycomb; getIdentifier
						// returns 0 when no such drawable exists.
						android.support.v4.app.NotificationCompat.Builder mBuilder =
								new NotificationCompat.Builder(context)
						.setSmallIcon(context.getResources().getIdentifier(
								"status_" + level + "_" + BatteryService.drawableSuffix, "drawable",
								context.getPackageName()));
						Intent notificationIntent = new Intent(context, SampleTabsWithIcons.class);
						// Tapping the notification opens the tabbed main activity.
						PendingIntent pendingIntent = PendingIntent.getActivity(
								context, 0, notificationIntent, 0);
						mBuilder.setContentIntent(pendingIntent);
						mBuilder.setAutoCancel(false);
						mBuilder.setContentTitle(remainingTimeText).setContentText(healthMsg + " / "+ temperatureMsg + " / " + voltageMsg);
						lastNotification = mBuilder.getNotification();
						// The ongoing and no-clear flags keep the notification from being swiped
						// or cleared away.
						lastNotification.flags |= Notification.FLAG_NO_CLEAR
								| Notification.FLAG_ONGOING_EVENT;

						ShowNotify(context);
					}
				}
			}
		}
	}

	/**
	 * Posts lastNotification under id 1, so each call replaces the previous one; it does nothing
	 * before the first notification is built.
	 */
	public static void ShowNotify(Context context) {
		if (lastNotification != null) {
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(1, lastNotification);
		}
	}
}
