/*
 * One battery reading: percentage, time in milliseconds, and charging state.
 */
package com.qualano.battery;

public class Level {
	int level;
	long time;
	boolean isCharging;
}
