/*
 * Starts the battery monitoring service as soon as the application process is created.
 */
package com.qualano.battery;

import android.app.Application;
import android.content.Intent;

public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		final Intent i = new Intent(this, BatteryService.class);
		startService(i);
	}

}
