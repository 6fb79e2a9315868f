/*
 * Estimates how long the battery will take to drain or to fill, learning its rates from successive
 * level readings. Each call to GetRemainingTime compares the new percentage with the last distinct
 * one. It turns the change into milliseconds per percentage point and folds that into an AC or USB
 * charging average, or into a two-sample drain window. The averages live in instance fields and
 * are stored in the BatteryHistory preferences, so a new instance can reload them. GetMiliAsStr
 * turns the resulting duration into localized text.
 */
package com.qualano.battery;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BatteryCalculator {

	/**
	 * Last reading whose percentage differed from the one before; rates are measured between such
	 * readings, so time spent at one level counts toward the next step.
	 */
	Level lastLevel = null;
	/**
	 * Charging state from the previous call, used to tell steady charging or draining apart from
	 * plug and unplug transitions.
	 */
	boolean isChargingLast = false;
	/**
	 * Milliseconds per percentage point while charging over USB; zero means not yet known and
	 * triggers a load from preferences.
	 */
	long AvrgChargingUSB;
	/**
	 * Same rate for AC charging, kept apart so each plug type has its own estimate.
	 */
	long AvrgChargingAC;
	/**
	 * Wall-clock times of the last plug-in and unplug, set only on state transitions.
	 */
	long PluggedTime;
	long UnpluggedTime;
	/**
	 * Average milliseconds per percentage point of drain, the mean of AvrgDrains once loaded.
	 */
	long AvrgDrain;
	/**
	 * Size of the rolling drain window, and the number of AvrgDrainN keys read back from
	 * preferences.
	 */
	static long lastAvrgDrainCount = 2;
	String lastRemainingTimeText = "";

	/**
	 * Drain samples with the newest last, stored as AvrgDrain0, AvrgDrain1 in list order.
	 */
	List<Long> AvrgDrains = new ArrayList<Long>();

	/**
	 * Pushes a new drain sample into the window and rewrites the whole window to preferences.
	 * Example: window [300000, 360000] plus 420000 becomes [360000, 420000], stored under
	 * AvrgDrain0 and AvrgDrain1.
	 */
	public  void SetAvrgDrain(Context context, long mAvrgDrain) {
		SharedPreferences settings = context.getSharedPreferences("BatteryHistory", Context.MODE_PRIVATE);
		// Loads the stored samples first when nothing is in memory, so the new one lands after
		// them instead of overwriting AvrgDrain0.
		if (AvrgDrains.size() == 0 && AvrgDrain == 0) {
			ReadDrainsFromSettings(context);
		}
		AvrgDrains.add(mAvrgDrain);
		if (AvrgDrains.size() > lastAvrgDrainCount) {
			AvrgDrains.remove(0);
		}
		SharedPreferences.Editor editor = settings.edit();
		for (int i = 0; i < AvrgDrains.size(); i++) {
			editor.putLong("AvrgDrain" + i, AvrgDrains.get(i));
		}
		editor.commit();
	}
	/**
	 * Appends the stored samples to AvrgDrains and sets AvrgDrain to their mean. Zero entries
	 * count as missing and are neither listed nor counted in the divisor.
	 */
	public  void ReadDrainsFromSettings(Context context) {
		SharedPreferences settings = context.getSharedPreferences("BatteryHistory", Context.MODE_PRIVATE);
		for (int i = 0; i < lastAvrgDrainCount; i++) {
			long drn = settings.getLong("AvrgDrain" + i, 0);
			AvrgDrain += drn;
			if (drn > 0)
				AvrgDrains.add(drn);
			Log.d("Changes", "Getting AvrgDrain" + i + ":" + settings.getLong("AvrgDrain" + i, 0));
		}
		if (AvrgDrains.size() > 0)
			AvrgDrain = AvrgDrain / AvrgDrains.size();
	}

	/**
	 * Returns the mean of the drain window, loading it from preferences when it is empty, and
	 * returns 0 when there is still nothing. Example: [360000, 420000] gives 390000.
	 */
	public  long GetAvrgDrain(Context context) {
		if (AvrgDrains.size() == 0) {
			ReadDrainsFromSettings(context);
		}
		long mAvrgDrain = 0;
		for (int i = 0; i < AvrgDrains.size(); i++) {
			mAvrgDrain += AvrgDrains.get(i);
			Log.d("Changes", "List AvrgDrain" + i + ":" + String.valueOf(AvrgDrains.get(i)));
		}
		if (AvrgDrains.size() > 0)
			mAvrgDrain = mAvrgDrain / AvrgDrains.size();
		return mAvrgDrain;
	}

	/**
	 * Records the new level, updates the learned rates and returns the text for the notification
	 * title. It must be called with successive readings on the same instance, because the rate
	 * logic depends on lastLevel and isChargingLast from earlier calls.
	 */
	public String GetRemainingTime(int level, Context context, boolean isChargingUsb, boolean isChargingAC) {
		boolean isCharging = isChargingUsb || isChargingAC;

		Log.d("GetRemainingTime", "level:" + level + ",isCharging:" + isCharging);
		SharedPreferences settings = context.getSharedPreferences("BatteryHistory", Context.MODE_PRIVATE);
		// Zero fields mean this instance has not loaded them yet, so the stored averages are
		// pulled in.
		if (AvrgChargingUSB == 0)
			AvrgChargingUSB = settings.getLong("AvrgChargingUSB", 0);
		if (AvrgChargingAC == 0)
			AvrgChargingAC = settings.getLong("AvrgChargingAC", 0);
		if (AvrgDrain == 0)
			AvrgDrain = GetAvrgDrain(context);
		String msg = "";
		Level l = null;
		// Only a changed percentage produces a new reading; otherwise l stays null and no rate is
		// sampled on this call.
		if (lastLevel == null || lastLevel.level != level) {
			l = new Level();
			l.isCharging = isCharging;
			l.level = level;
			l.time = System.currentTimeMillis();
		}

		// Still charging and the level rose, so a charging rate is sampled for the current plug
		// type.
		if (isChargingLast && isCharging && (l != null & (lastLevel != null))) {
			if (l.level > lastLevel.level) {
				int dif = Math.abs(l.level - lastLevel.level);
				long time = l.time - lastLevel.time;
				Log.d("if(!isChargingLast && isCharging)", "dif:" + dif + ",time:" + time);
				if (dif > 0) {
					// Example: 50% to 52% in 240000 ms gives 120000 ms per point; with a stored AC
					// average of 100000 the new average is 110000, so each sample carries half the
					// weight of the history.
					long avgChaPerBit = (time / dif);
					if (isChargingAC) {
						if (AvrgChargingAC > 0)
							avgChaPerBit = (AvrgChargingAC + avgChaPerBit) / 2;
						AvrgChargingAC = avgChaPerBit;
					} else {
						if (AvrgChargingUSB > 0)
							avgChaPerBit = (AvrgChargingUSB + avgChaPerBit) / 2;
						AvrgChargingUSB = avgChaPerBit;
					}
				}
			}
		} else if (!isChargingLast && isCharging) {
			// The first call after plugging in only records the time; no rate is sampled until the
			// next level change while still charging.
			PluggedTime = System.currentTimeMillis();
		} else if (!isChargingLast && !isCharging && (l != null & (lastLevel != null))) {
			// Still discharging and the level fell, so a drain sample is pushed and the average is
			// recomputed.
			if (l.level < lastLevel.level) {
				int dif = lastLevel.level - l.level;
				long time = l.time - lastLevel.time;
				Log.d("if(!isChargingLast && !isCharging)", "dif:" + dif + ",time:" + time);
				if (dif > 0) {
					long avgDraPerBit = (time / dif);
					SetAvrgDrain(context, avgDraPerBit);
					AvrgDrain = GetAvrgDrain(context);
				}
			}
		} else if (isChargingLast && !isCharging) {
			UnpluggedTime = System.currentTimeMillis();
		}

		if (!isCharging) {
			// Example: 40% at 390000 ms per point gives 15600000 ms, which GetMiliAsStr splits
			// into 4 hours and 20 minutes.
			long totalDrainTime = level * AvrgDrain;
			if (totalDrainTime > 0) {
				msg = GetMiliAsStr(totalDrainTime, context);
			}
		} else {
			// Charging over neither AC nor USB leaves this at zero, so the generic charging status
			// is shown.
			long totalChargeTime = 0;
			if (isChargingAC)
				totalChargeTime = (100 - level) * AvrgChargingAC;
			else if (isChargingUsb)
				totalChargeTime = (100 - level) * AvrgChargingUSB;

			if (totalChargeTime > 0) {
				msg = GetMiliAsStr(totalChargeTime, context);
			}
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("AvrgChargingUSB", AvrgChargingUSB);
		editor.putLong("AvrgChargingAC", AvrgChargingAC);
		editor.putLong("AvrgDrain", AvrgDrain);
		editor.commit();
		// The history is updated only after the rate logic has used it; lastLevel keeps its old
		// value when the level did not change.
		isChargingLast = isCharging;
		if (l != null)
			lastLevel = l;
		// A full battery on the charger overrides any estimate. An empty estimate, from no rate
		// yet or less than a minute left, falls back to a plain status string.
		if (level == 100 && isCharging) {
			msg = String.format(context.getString(R.string.percent_full), 100);
		} else if (msg.length() <= 0) {
			if (isCharging)
				msg = context.getString(R.string.status_charging);
			else
				msg = context.getString(R.string.status_discharging);
		}
		lastRemainingTimeText = msg;
		return msg;
	}

	/**
	 * Turns a duration into localized text, choosing days with hours, hours with minutes, or
	 * minutes alone; the _hr string variants are used when the hour part is exactly 1.
	 */
	private String GetMiliAsStr(long millis, Context context) {
		String str = "";
		// Example: 93780000 ms gives minute 3, hour 2, day 1. Text stays empty under one minute.
		long minute = (millis / (1000 * 60)) % 60;
		long hour = (millis / (1000 * 60 * 60)) % 24;
		long day = (millis / (1000 * 60 * 60)) / 24;
		if (day > 1) {
			if (hour != 1) {
				str = String.format(context.getResources().getString(R.string.left_days), day, hour);
			} else if (hour == 1) {
				str = String.format(context.getResources().getString(R.string.left_days_hr), day, hour);
			}
		} else if (day == 1) {
			if (hour != 1) {
				str = String.format(context.getResources().getString(R.string.left_day), day, hour);
			} else if (hour == 1) {
				str = String.format(context.getResources().getString(R.string.left_day_hr), day, hour);
			}
		} else {
			if (hour > 1) {
				str = String.format(context.getResources().getString(R.string.left_hours), hour, minute);
			} else if (hour == 1) {
				str = String.format(context.getResources().getString(R.string.left_hour), hour, minute);
			} else {
				if (minute > 0) {
					str = String.format(context.getResources().getString(R.string.left_min), minute);
				}
			}
		}

		return str;
	}
}
