/*
 * Service that owns the battery receiver. On creation it picks the icon suffix and registers a
 * BatteryReceiver for ACTION_BATTERY_CHANGED, which gets the current battery state at once and
 * then each later change. It unregisters the receiver on destruction.
 */
package com.qualano.battery;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class BatteryService extends Service {

	private BroadcastReceiver receiver;
	boolean avoidFirst = false;
	/**
	 * Read by BatteryReceiver to build icon names; GetVersion sets it before the receiver is
	 * registered.
	 */
	static String drawableSuffix = "";

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("Debug", "Battery Service On OnBind");
		// Returns no binder, so clients can start this service but not bind to it.
		return null;
	}

	private void GetVersion(){
		int Version = Build.VERSION.SDK_INT;
		if (Version >= Build.VERSION_CODES.HONEYCOMB)
		    drawableSuffix = "honeycomb";
		else if (Version >= Build.VERSION_CODES.GINGERBREAD) {
			drawableSuffix = "gingerbread";
		} else
			drawableSuffix = "";
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("Debug", "Battery Service On Create");

		GetVersion();
		// Request updates at startup
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);

		receiver = new BatteryReceiver();
		registerReceiver(receiver, filter);
	}
	  
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("Debug", "Battery Service On Start");
		if (!avoidFirst) {
			avoidFirst = true;
		}
	}

	@Override
	public void onDestroy() {
		Log.d("Debug", "Battery Service On Destroy");
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
