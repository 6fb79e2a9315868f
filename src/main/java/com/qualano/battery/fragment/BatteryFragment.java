/*
 * Shows the current battery charge as a percentage, a remaining-time text, a plug icon and a
 * coloured bar whose width animates toward the charge fraction. A BroadcastReceiver built in
 * onCreate is registered for ACTION_BATTERY_CHANGED in onResume and unregistered in onPause, so
 * updates arrive only while the fragment is resumed. Each broadcast reads level, scale and plug
 * type, passes the percentage to BatteryCalculator for the time text, and starts a ShowAnim on the
 * fill view when the computed width differs from the static fillWidth.
 */
package com.qualano.battery.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualano.battery.BatteryCalculator;
import com.qualano.battery.R;

/**
 * A fragment representing a single Battery detail screen.
 */
public final class BatteryFragment extends Fragment {

    /**
     * Static, so it is shared by every instance: the last bar width an animation was started
     * toward, compared with each new width to skip repeating the same animation. It starts at 0,
     * so a first computed width of 0 starts no animation.
     */
    static int fillWidth = 0;

    BroadcastReceiver batteryReceiver;

    /**
     * Loaded from the "IsTempC" preference in onCreate, defaulting to true when the key is absent.
     */
    boolean isC = true;

    /**
     * Raw EXTRA_TEMPERATURE value from the latest broadcast, in tenths of a degree Celsius.
     */
    float temperature = 0;

    BatteryCalculator calculator = new BatteryCalculator();

    SharedPreferences prefs;

    public BatteryFragment() {
    }

    public static BatteryFragment newInstance() {
        BatteryFragment fragment = new BatteryFragment();
        return fragment;
    }

    public static Fragment instantiate(Context context, String fname) {
        return instantiate(context,fname,null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the activity, which is attached by the time onCreate runs.
        prefs=PreferenceManager.getDefaultSharedPreferences(getActivity());
        isC = prefs.getBoolean("IsTempC", true);
        // Built here but registered only in onResume, so it must already exist when onResume runs.
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                View v = getView();
                // Broadcasts can arrive while no view exists; without this check the findViewById
                // calls below would throw.
                if( v == null) return;
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

                // Any other plug value, including the -1 default for a missing extra, leaves both
                // flags false and hides the plug icon.
                boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
                boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                float voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                int healt = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
                temperature = temp;

                String tech = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

                //values
                TextView textView_timeinfo = (TextView) v.findViewById(R.id.textView_timeinfo);
                TextView textView_percent = (TextView) v.findViewById(R.id.textView_percent);
                ImageView imageView_plugged = (ImageView) v.findViewById(R.id.imageView_plugged1);
                ImageView imageView3 = (ImageView) v.findViewById(R.id.imageView3);

                // Every health value, including -1, reaches the same branch, so the display is
                // updated whatever the health is.
                switch (healt) {
                    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    default:

                        imageView_plugged.setVisibility(usbCharge || acCharge ? View.VISIBLE : View.INVISIBLE);

                        imageView3.setVisibility(View.VISIBLE);
                        // Fraction used for the bar width, e.g. level 45 of scale 100 gives 0.45.
                        float batteryPct = level / (float) scale;

                        // Shows the raw level with a percent sign, formatted with the
                        // configuration locale.
                        textView_percent.setText(String.format(getResources().getConfiguration().locale, "%d", level) + "%");

                        RelativeLayout middleLayout = (RelativeLayout) v.findViewById(R.id.LinearLayout_middle);
                        LinearLayout middleFill = (LinearLayout) v.findViewById(R.id.LinearLayout_middle_fill);

                        // Integer division truncates, e.g. level 2 of scale 3 gives 200 / 3 = 66.
                        textView_timeinfo.setText(calculator.GetRemainingTime(100 * level / scale,context,usbCharge,acCharge));

                        // Above 30 is green, 11 to 30 yellow, and 10 or below red.
                        if (level > 30)
                            middleFill.setBackgroundResource(R.color.BatteryGreen);
                        else if (level > 10)
                            middleFill.setBackgroundResource(R.color.BatteryYellow);
                        else
                            middleFill.setBackgroundResource(R.color.BatteryRed);

                        // For example, a 400 px track at 0.45 gives 180 px; an unmeasured track of
                        // width 0 gives 0.
                        int newFillWidth = Math.round(middleLayout.getWidth() * batteryPct);

                        // The height is matched to the track on every broadcast, even when the
                        // animation is skipped below.
                        middleFill.getLayoutParams().height = middleLayout.getHeight();
                        if(fillWidth == newFillWidth)
                            break;

                        // ShowAnim scales the target by the interpolated time, so each run regrows
                        // the bar from zero width.
                        ShowAnim animation = new ShowAnim(middleFill, newFillWidth);
                        animation.setDuration(2000);
                        DecelerateInterpolator interpolator = new DecelerateInterpolator(1.0f);
                        animation.setInterpolator(interpolator);
                        middleFill.startAnimation(animation);
                        // Recorded at start rather than at the end, so a repeat broadcast during
                        // the animation does not restart it.
                        fillWidth = newFillWidth;
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // content starts as null, so the branch that inflates the layout is the one taken.
        View content = null;

        if( content != null ){
            ((ViewGroup)content.getParent()).removeView(content);
        } else {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            content = inflater.inflate(R.layout.fragment_battery,
                    container, false);
        }
        return content;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(batteryReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Moves fillWidth off every real width, so the next instance's first broadcast animates
        // even if its width equals the last one.
        fillWidth = -1;
    }

    @Override
    public void onResume(){
        super.onResume();
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once and
        // the screen fills without waiting for a change.
        getActivity().registerReceiver(batteryReceiver, ifilter);
    }

    public class ShowAnim extends Animation {
        View view;
        int targetWidth;

        public ShowAnim(View v, int w) {
            view = v;
            targetWidth = w;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // With a target of 180, an interpolated time of 0.5 sets the width to 90.
            view.getLayoutParams().width = (int) (targetWidth * interpolatedTime);

            // Changing the layout params alone is not drawn until a new layout pass is requested.
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the framework the animation changes the view's bounds.
            return true;
        }
    }
}
