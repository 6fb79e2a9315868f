/*
 * Drives BatteryCalculator through timed level readings and checks both its worded estimate and
 * the per-percent rates it keeps in the "BatteryHistory" preferences, in milliseconds. Drain rates
 * go to AvrgDrain0 and AvrgDrain1, and USB and AC charge rates go to separate keys.
 */
package com.qualano.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryCalculatorTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences history = context.getSharedPreferences("BatteryHistory", 0);
	private final BatteryCalculator calculator = new BatteryCalculator();

	/**
	 * Advances the main-looper clock before each reading, so the calculator sees exactly that many
	 * minutes between calls.
	 */
	private String after(int minutes, int level, boolean usb, boolean ac) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
		return calculator.GetRemainingTime(level, context, usb, ac);
	}

	@Test
	public void learnsDrainFromTheTwoNewestDrops() {
		assertEquals("Discharging", after(0, 60, false, false));
		// One percent in 10 min gives 10 min per percent, and 59 percent left makes 590 min.
		assertEquals("9 hours 50 min left", after(10, 59, false, false));
		after(20, 58, false, false);
		// The 20-min and 30-min drops are kept and averaged to 25 min per percent: 57 × 25 = 1425
		// min, which is 23 h 45 min.
		assertEquals("23 hours 45 min left", after(30, 57, false, false));
		assertEquals(1200000, history.getLong("AvrgDrain0", 0));
		assertEquals(1800000, history.getLong("AvrgDrain1", 0));
	}

	@Test
	public void learnsUsbAndAcChargingApart() {
		assertEquals("Charging", after(0, 50, true, false));
		assertEquals("8 hours 10 min left", after(10, 51, true, false));
		// Charging estimates count the percent still to gain: 49 × 10 min by USB, 48 × 4 min on
		// AC.
		assertEquals("3 hours 12 min left", after(4, 52, false, true));
		assertEquals(600000, history.getLong("AvrgChargingUSB", 0));
		assertEquals(240000, history.getLong("AvrgChargingAC", 0));
		assertEquals("100% full", after(4, 100, false, true));
	}

	@Test
	public void newChargeRateAveragesWithTheStoredOne() {
		history.edit().putLong("AvrgChargingUSB", 600000).commit();
		after(0, 50, true, false);
		after(10, 50, true, false);
		after(10, 51, true, false);
		// The rate is timed from the first reading at 50, not from the repeated one. That gives 20
		// min, and averaging it with the stored 10 min gives 15 min.
		assertEquals(900000, history.getLong("AvrgChargingUSB", 0));
	}

	@Test
	public void risingLevelOnBatteryLearnsNothing() {
		after(0, 50, false, false);
		assertEquals("Discharging", after(10, 51, false, false));
		assertEquals(0, history.getLong("AvrgDrain0", 0));
	}

	@Test
	public void storedRatesAreReadAndWordedByDaysHoursAndMinutes() {
		history.edit().putLong("AvrgDrain0", 3000000).putLong("AvrgDrain1", 6000000).commit();
		// Rates of 50 and 100 min average to 75 min per percent. 21 × 75 = 1575 min shows as a day
		// and 2 hours, with the minutes dropped once days appear.
		assertEquals("1 day 2 hours left", calculator.GetRemainingTime(21, context, false, false));
		assertEquals("2 days 0 hours left", new BatteryCalculator().GetRemainingTime(39, context, false, false));
		assertEquals("1 hour 15 min left", new BatteryCalculator().GetRemainingTime(1, context, false, false));
		history.edit().putLong("AvrgDrain0", 600000).remove("AvrgDrain1").commit();
		// With only one drain rate stored, it is used alone: 5 × 10 min.
		assertEquals("50 min left", new BatteryCalculator().GetRemainingTime(5, context, false, false));
	}
}
