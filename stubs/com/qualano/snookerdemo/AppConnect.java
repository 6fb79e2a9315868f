/*
 * Stand-in for the ad network's SDK, which can't be had here: only the calls the app makes, and it
 * serves no ad.
 */
package com.qualano.snookerdemo;

import android.content.Context;
import android.widget.LinearLayout;

public class AppConnect {

	private static AppConnect instance;

	public static AppConnect getInstance(String appId, String channel, Context context) {
		return getInstance(context);
	}

	public static AppConnect getInstance(Context context) {
		if (instance == null)
			instance = new AppConnect();
		return instance;
	}

	public void showBannerAd(Context context, LinearLayout adLayout) {
	}
}
