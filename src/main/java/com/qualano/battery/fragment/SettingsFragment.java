/*
 * Shows battery health, technology, voltage and temperature, a switch for the notification, and a
 * button that opens the system battery-usage screen. onCreateView inflates the layout, wires the
 * button and the checkbox, and builds the battery receiver, which onResume then registers for
 * ACTION_BATTERY_CHANGED and onPause unregisters. Each broadcast maps the health code to a string
 * resource, formats voltage and temperature, and attaches a click handler that switches between
 * Celsius and Fahrenheit. The unit choice is stored under "IsTempC", the key BatteryFragment also
 * reads, and the notification switch is stored under "notification".
 */
package com.qualano.battery.fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualano.battery.BatteryReceiver;
import com.qualano.battery.R;

public final class SettingsFragment extends Fragment {

    /**
     * Null until onCreateView assigns it, so onResume's registration relies on the view being
     * created first.
     */
    BroadcastReceiver batteryReceiver;

    /**
     * Current unit, read from preferences in onCreateView and flipped by a click on the
     * temperature row.
     */
    boolean isC = true;

    /**
     * Raw temperature in tenths of a degree Celsius, kept in a field so the click handler formats
     * the latest broadcast value.
     */
    float temperature = 0;

    private static final String KEY_CONTENT = "TestFragment:Content";

    public SettingsFragment() {
    }

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    public static Fragment instantiate(Context context, String fname) {
        return instantiate(context,fname,null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        getActivity().unregisterReceiver(batteryReceiver);
    }

    @Override
    public void onResume(){
        super.onResume();
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // The sticky broadcast is delivered immediately, so the fields are filled as soon as the
        // fragment resumes.
        getActivity().registerReceiver(batteryReceiver, ifilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Declared final so the listeners and the receiver created below can capture them.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final SharedPreferences.Editor editor = prefs.edit();
        isC = prefs.getBoolean("IsTempC", true);

        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        Button btn_usage = (Button)v.findViewById(R.id.button_usage);
        btn_usage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent batteryUsageIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                // resolveActivity returns null when no installed activity handles the action;
                // starting the intent then would throw ActivityNotFoundException.
                ResolveInfo resolveInfo = getActivity().getPackageManager().resolveActivity(batteryUsageIntent, 0);
                if (resolveInfo != null) {
                    startActivity(batteryUsageIntent);
                }}});

        final CheckBox checkBox_notification = (CheckBox)v.findViewById(R.id.checkBox_notification);

        // Defaults to checked when the preference has never been written.
        checkBox_notification.setChecked(prefs.getBoolean("notification",true));

        checkBox_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the new state before acting on it, so the preference and the visible
                // notification stay in step.
                editor.putBoolean("notification",checkBox_notification.isChecked());
                editor.apply();
                editor.commit();
                // Unchecking removes all notifications this app has posted; checking calls
                // BatteryReceiver.ShowNotify with the activity.
                if (!checkBox_notification.isChecked()) {
                    NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancelAll();
                }else {
                    BatteryReceiver.ShowNotify(getActivity());
                }
            }
        });

        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                View view = getView();
                // Broadcasts can arrive while no view exists; the lookups below need one.
                if( view == null) return;
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                float voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                int healt = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
                temperature = temp;

                String tech = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

                //values
                TextView textView_healt = (TextView) view.findViewById(R.id.textView_healt);
                TextView textView_tech = (TextView) view.findViewById(R.id.textView_tech);
                TextView textView_voltage = (TextView) view.findViewById(R.id.textView_voltage);

                // Any code not matched below, including -1 for a missing extra, keeps this
                // over-voltage string.
                int healtStr = R.string.battery_health_over_voltage;

                switch (healt) {
                    case BatteryManager.BATTERY_HEALTH_COLD:
                        healtStr = R.string.battery_health_cold;
                        break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        healtStr = R.string.battery_health_dead;
                        break;
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        healtStr = R.string.battery_health_good;
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        healtStr = R.string.battery_health_overheat;
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        healtStr = R.string.battery_health_over_voltage;
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    // Unknown and unspecified failure share one string.
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                        healtStr = R.string.battery_health_unknown;
                        break;
                    default:
                        break;

                }
                final RelativeLayout relativeLayout_temp = (RelativeLayout) view.findViewById(R.id.RelativeLayout_temp);
                final TextView textView_temperature = (TextView) view.findViewById(R.id.textView_temperature);
                // Reattached on every broadcast, replacing the previous listener on the same row.
                relativeLayout_temp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isC = !isC;
                        // temperature / 10 is float division: a raw 315 shows 31.5°C, or 31.5 *
                        // 1.8 + 32 = 88.7°F.
                        textView_temperature.setText(isC ? String.format(getResources().getConfiguration().locale, "%.1f\u00B0C", temperature/10) : String.format(getResources().getConfiguration().locale, "%.1f\u00B0F", temperature/10 * 1.8 + 32));
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("IsTempC", isC);
                        // commit writes synchronously, so the new unit is stored before the
                        // handler returns.
                        editor.commit();
                    }
                });

                //set values
                textView_voltage.setText(String.format("%.2fV",voltage / 1000));
                textView_healt.setText(healtStr);
                textView_tech.setText(tech);
                // Uses the same formatting as the click handler, so the first display matches the
                // stored unit.
                textView_temperature.setText(isC ? String.format(getResources().getConfiguration().locale, "%.1f\u00B0C", temperature/10) : String.format(getResources().getConfiguration().locale, "%.1f\u00B0F", temperature/10 * 1.8 + 32));
                final float batteryPct = level / (float) scale;
            }
        };

        // The receiver is assigned before this returns, so it exists when onResume registers it.
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
