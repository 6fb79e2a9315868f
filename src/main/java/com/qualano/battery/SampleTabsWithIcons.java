/*
 * Main screen: a two-page ViewPager holding a battery page and a settings page, with an underline
 * indicator following the current page and a banner ad below. The adapter hands out fragment
 * instances cached in static fields, so the same two fragments are reused for the life of the
 * process. Its saveState returns null, so the pager keeps no saved state of its own.
 */
package com.qualano.battery;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.qualano.battery.fragment.BatteryFragment;
import com.qualano.battery.fragment.SettingsFragment;
import com.qualano.snookerdemo.AppConnect;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.UnderlinePageIndicator;

public class SampleTabsWithIcons extends FragmentActivity {

	/**
	 * Its length sets the page count, and ICONS must keep the same number of entries because
	 * getIconResId indexes it directly.
	 */
	private static final String[] CONTENT = new String[] { "",
		"" };
	private static final int[] ICONS = new int[] { R.drawable.perm_group_calendar, R.drawable.perm_group_camera };

	Activity act;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.simple_tabs);
		act = this;
		FragmentPagerAdapter adapter = new GoogleMusicAdapter(
				getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setFades(false);
		indicator.setSelectedColor(Color.GRAY);
		indicator.setFadeDelay(1000);
		indicator.setFadeLength(1000);
		
		// The ad connection is initialized with the app id before the banner is requested into the
		// ad layout.
		AppConnect.getInstance("YOUR_APP_ID", "baidu", this);
		LinearLayout adlayout=(LinearLayout)findViewById(R.id.AdLinearLayout);
	    AppConnect.getInstance(this).showBannerAd(this, adlayout);   
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	static class GoogleMusicAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {
		static BatteryFragment batteryFragment;
		static SettingsFragment settingsFragment;

		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Returns the cached fragment for position 0 or 1, creating it on first use; any other
		 * position yields null, which getCount keeps from being asked for.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment result = null;
			if (position == 0) {
				if (batteryFragment != null)
					result = batteryFragment;
				else {
					batteryFragment = BatteryFragment.newInstance();
					result = batteryFragment;
				}
			} else if (position == 1) {
				if (settingsFragment != null)
					result = settingsFragment;
				else {
					settingsFragment = SettingsFragment.newInstance();
					result = settingsFragment;
				}
			}

			return result;
		}

		/**
		 * Only removes the page view; the fragment itself stays cached in its static field.
		 */
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		/**
		 * Returning null means no pager state is saved or restored, which matches the empty
		 * restoreState.
		 */
		@Override
		public Parcelable saveState() {

			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
		
		@Override
		public void finishUpdate(View arg0) {
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index in range for any position.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getIconResId(int index) {
			return ICONS[index];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
