/*
 * Starts the battery service whenever this receiver gets a broadcast, whatever its action.
 */
package com.qualano.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BlockerBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final Intent i = new Intent(context, BatteryService.class);
		context.startService(i);
	}
}
