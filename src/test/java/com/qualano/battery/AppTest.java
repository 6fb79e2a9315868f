/*
 * Checks that the app's battery service starts with the process and on boot, and that it reacts to
 * battery broadcasts only while it exists. Start requests are recorded rather than run, so
 * Device.startRequestedService is what actually creates the service.
 */
package com.qualano.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void processStartStartsBatteryService() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bootStartsBatteryService() {
		Application app = RuntimeEnvironment.getApplication();
		// Clears the start request recorded at process start, so the assertion below can only see
		// one caused by the boot broadcast.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void serviceListensToBatteryForItsLife() throws Exception {
		ServiceController<?> service = Device.startRequestedService();
		Device.send(Device.battery(58, 0));
		assertNotNull(Device.notification());

		service.destroy();
		// Removes the notification posted while the service was alive, so a null below shows that
		// the destroyed service no longer posts.
		RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll();
		Device.send(Device.battery(57, 0));
		assertNull(Device.notification());
	}
}
