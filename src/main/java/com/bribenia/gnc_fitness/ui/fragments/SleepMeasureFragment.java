/*
 * Live sleep measurement screen that counts steps from broadcasts while a toggle is on. Turning
 * the toggle on starts the inherited timer and shows the bed time. Turning it off stops the timer,
 * shows the wake time and passes the current measurement to saveSteps. The receiver built in
 * createBroadcastReceiver fills the inherited step counters and begin and end timestamps. Sessions
 * are typed as Sleep with zero calories, and the device id comes from the stored bracelet uuid.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.activity.HomeActivity;
import com.zalbefen.bledevice.GncUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SleepMeasureFragment extends StepsMeasurementFragmentBase {
    private TextView wentToBedTextView, wakeUpTextView;
    private ToggleButton startToggleButton;

    /**
     * Default-locale, time-only format used for both the bed and wake labels.
     */
    private DateFormat timeFormat = SimpleDateFormat.getTimeInstance();
    public SleepMeasureFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from the XML are not applied.
        // The cast that follows requires the host activity to be HomeActivity.
        View convertView = inflater.inflate(R.layout.home_sleep_layout, null);
        initView(convertView);
        ((HomeActivity) getActivity()).set_tabs_lock(true);
        return convertView;

    }
    private void initView(View convertView)
    {
        // timeTextView is an inherited field, bound here to a Button.
        timeTextView = (Button) convertView.findViewById(R.id.sleepTimeIndicator);
        startToggleButton =  (ToggleButton) convertView.findViewById(R.id.sleepControl);
        wentToBedTextView = convertView.findViewById(R.id.sleep_went_to_bed);
        wakeUpTextView = convertView.findViewById(R.id.sleep_wake_up);

        startToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                // b is the new checked state: true starts a measurement and false ends it.
                if(b)
                {
                    startTimer();
                    wentToBedTextView.setText(timeFormat.format(Calendar.getInstance().getTime()));
                    wakeUpTextView.setText(getString(R.string.time_placeholder));
                    // Darker indicator background while measuring; the lighter one is restored on
                    // stop.
                    timeTextView.setBackground(getActivity().getResources().getDrawable(R.drawable.heart_rate_under_state_indicator_darked_gray));
                }
                else
                {
                    stopTimer();
                    wakeUpTextView.setText(timeFormat.format(Calendar.getInstance().getTime()));
                    timeTextView.setBackground(getActivity().getResources().getDrawable(R.drawable.heart_rate_under_state_indicator));
                    // Steps are saved only on the switch to off, after the timer has stopped.
                    saveSteps(getCurrentStepsMeasurement());
                }
            }
        });
    }

    @Override
    protected Session.Type getSessionType() {
        return Session.Type.Sleep;
    }

    /**
     * Sleep sessions report zero calories.
     */
    @Override
    protected double getCalories() {
        return 0;
    }

    @Override
    protected BroadcastReceiver createBroadcastReceiver()
    {
        // Receives live step data from the bracelet.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final HomeActivity mainActivity = (HomeActivity) getActivity();
                final String action = intent.getAction();

                Log.i("Sakar", "Action = " + action);

                if (action.equalsIgnoreCase("com.vidonn.bt.dq_DATA")) {
                    String data = intent.getStringExtra("com.vidonn.bt.dq_DATA");
                    Log.i("Sakar", "Current value is: " + data);
                    Calendar currentCalendar = Calendar.getInstance();
                    // Commas are turned into '!' so that one split treats both characters as
                    // separators. Field 1 is parsed as the step count, so a payload with fewer
                    // than two fields, or a non-number there, throws from onReceive.
                    data = data.replace(',', '!');
                    String[] fields = data.split("!");
                    currentSteps = Integer.parseInt(fields[1]);
                    // A start of zero means no reading has been taken yet, so the first reading
                    // becomes the baseline and its time becomes the begin date. If that first
                    // reading is itself 0, startSteps stays 0 and the next reading, say 50,
                    // becomes the baseline instead.
                    if(startSteps == 0)
                    {
                        startSteps = currentSteps;
                        beginDate = currentCalendar.getTimeInMillis();
                    }
                    // The end date moves with every reading, so it marks the latest data received.
                    endDate = currentCalendar.getTimeInMillis();

                }

            }
        };
    }

    @Override
    public void onStop()
    {
        super.onStop();

    }
    /**
     * Reads the bracelet uuid saved in preferences, defaulting to an empty string when absent, and
     * passes its colon-separated pieces to GncUtils.getDeviceId.
     */
    @Override
    protected Integer getDeviceId() {
        String uuid = AccessPreferences.get(getActivity(), "bracelet.uuid", "");
        String[] parts = uuid.split(":");
        return GncUtils.getDeviceId(parts);
    }
}
