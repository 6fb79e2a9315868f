/*
 * Runs the whole app in Robolectric as one scripted session. The service is started from the
 * process's own request, the launcher is opened, and then a series of battery levels is sent at
 * fixed intervals. The resulting page texts and notification are printed, and the window is drawn
 * into a bitmap and written as a PNG. Native graphics mode is what makes that drawing produce real
 * pixels.
 */
package com.qualano.battery;

import android.app.Activity;
import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would and plays the battery: mvn test -Dtest=StartApp, with
 * -Dlevels=60,59,58 -Dminutes=10 -Dplugged=none|usb|ac. Prints both pages and the notification,
 * and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Device.startRequestedService();
		Activity activity = Device.openLauncher();

		String plugged = System.getProperty("plugged", "none");
		// Any value other than usb or ac, including none, sends an unplugged state with plug 0.
		int plug = plugged.equals("usb") ? BatteryManager.BATTERY_PLUGGED_USB
				: plugged.equals("ac") ? BatteryManager.BATTERY_PLUGGED_AC : 0;
		long minutes = Long.parseLong(System.getProperty("minutes", "10"));
		String[] levels = System.getProperty("levels", "60,59,58").split(",");
		// The first level is sent at once and each later one the given minutes after the one
		// before, so with the defaults 60, 59 and 58 arrive 10 min apart.
		Device.send(Device.battery(Integer.parseInt(levels[0].trim()), plug));
		for (int i = 1; i < levels.length; i++)
			Device.sendAfter(minutes, Device.battery(Integer.parseInt(levels[i].trim()), plug));

		System.out.println("Battery page: " + text(activity, R.id.textView_percent) + " | " + text(activity, R.id.textView_timeinfo));
		System.out.println("Settings page: " + text(activity, R.id.textView_healt) + " | " + text(activity, R.id.textView_tech)
				+ " | " + text(activity, R.id.textView_voltage) + " | " + text(activity, R.id.textView_temperature));
		Notification n = Device.notification();
		System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
				+ n.extras.getCharSequence(Notification.EXTRA_TEXT));

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size as laid out when the launcher was set up.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	private static CharSequence text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}
}
