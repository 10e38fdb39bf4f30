/*
 * Runs a step-counting screen: it connects to the saved bracelet, turns its step, distance and
 * calorie broadcasts into readings measured from a baseline, and shows them together with a
 * per-second speed. onCreateView starts the connection attempt and wires the start toggle, reset
 * and lock buttons. The receiver from createBroadcastReceiver updates the shared fields distance,
 * calories and currentSteps and their start baselines, and updateOnTime derives speed from the
 * same distance on each tick. Each baseline stays 0 until the first reading after start or reset
 * captures it. onStop ends the session and saves the totals measured from those baselines.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.UnitMeasureProvider;
import com.bribenia.gnc_fitness.ui.activity.HomeActivity;
import com.zalbefen.bledevice.GncConstants;
import com.zalbefen.bledevice.GncUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class StepsMeasureFragment extends StepsMeasurementFragmentBase {

    private TextView tvDistanceValue;
    private TextView tvCaloriesValue;
    private TextView tvSpeedValue;
    private TextView tvSpeedDim;
    private ImageButton lockButton;
    private Button indicatorButton;
    private Button resetButton;
    private ToggleButton start;
    private TextView speedText;

    /**
     * Cached host activity; the cast assumes the fragment is always hosted by HomeActivity, and
     * all device calls and lock changes go through it.
     */
    private HomeActivity activity;

    /**
     * Counts ticks of the connect timer; one device branch gives up at 15 and the other at 10.
     */
    int connectionTries = 0;
    private ProgressDialog readDialog;

    /**
     * Latest absolute distance, taken from the device or derived from steps, and treated as
     * metres: it is divided by 1000 for display and stored through setDistanceInMeter.
     */
    private int distance;
    private double calories;
    /**
     * A value of 0 means the baseline has not been captured, so a device that really reports 0
     * keeps being re-captured until it reports a non-zero value.
     */
    private double startDistance;
    private double startCalories;
    /**
     * Distance seen at the previous timer tick, used by redrawSpeed; 0 means there is no usable
     * previous sample.
     */
    private int prevSecDistance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.heart_rate_steps_layout, container, false);
        activity = (HomeActivity)getActivity();
        // The connection attempt starts before the views are looked up, because its dialogs depend
        // only on the activity.
        enableDevice();

        this.timeTextView = (TextView) mainView.findViewById(R.id.tvTimeValue);
        this.tvDistanceValue = (TextView) mainView.findViewById(R.id.tvDistanceValue);
        // Placeholder shown until the first reading arrives.
        Spanned sDistance = Html.fromHtml("<b>---</b>");
        tvDistanceValue.setText(sDistance);
        this.tvCaloriesValue = (TextView) mainView.findViewById(R.id.tvCaloriesValue);
        this.tvSpeedValue = (TextView) mainView.findViewById(R.id.tvSpeedValue);
        this.tvSpeedDim = (TextView) mainView.findViewById(R.id.tvSpeedDim);
        this.speedText = (TextView) mainView.findViewById(R.id.speed_text);
        this.resetButton = (Button) mainView.findViewById(R.id.reset);
        this.indicatorButton = (Button) mainView.findViewById(R.id.stepsIndicator);
        this.start = (ToggleButton) mainView.findViewById(R.id.start);
        this.lockButton = (ImageButton) mainView.findViewById(R.id.lock_block);

        // Applies the same visuals as setLock but does not call activity.set_lock, so building the
        // view never changes the shared lock state.
        if (HomeActivity.m_bLocked) {
            lockButton.setBackground(getActivity().getResources().getDrawable(R.drawable.lock));
            start.setEnabled(false);
            start.setBackground(getActivity().getResources().getDrawable(R.drawable.heart_rate_control_background_disabled));
            resetButton.setEnabled(false);
            resetButton.setBackground(getActivity().getResources().getDrawable(R.drawable.reset_steps_control_button_disabled));
        } else {
            lockButton.setBackground(getActivity().getResources().getDrawable(R.drawable.unlock));
            start.setEnabled(true);
            start.setBackground(getActivity().getResources().getDrawable(R.drawable.heart_rate_control_background));
            resetButton.setEnabled(true);
            resetButton.setBackground(getActivity().getResources().getDrawable(R.drawable.reset_steps_control_button));
        }

        start.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While locked, both checking and unchecking are ignored, so the timer keeps its
                // current state.
                if (!HomeActivity.m_bLocked)
                    if (isChecked) {
                        // Locking first disables start and reset so the running measurement cannot
                        // be reset or stopped until unlocked; startTimer then zeroes the baselines
                        // so the next broadcast re-captures them.
                        setLock(true);
                        startTimer();

                        speedText.setVisibility(View.VISIBLE);
                        tvSpeedValue.setVisibility(View.VISIBLE);
                        tvSpeedDim.setVisibility(View.VISIBLE);

                        indicatorButton.setBackground(getActivity().getResources().getDrawable(
                                R.drawable.heart_rate_undes_state_indicator_blue));
                        // Only one saved bracelet name needs pedometer mode enabled when starting;
                        // the others rely on enableDevice and the per-tick polling in the base
                        // class.
                        String deviceName = AccessPreferences.get(getActivity(), "bracelet.name", "");
                        if (deviceName.equals("Sakar GP-5560")) {
                            activity.enablePedometerVicro();
                        }
                    } else {
                        stopTimer();

                        speedText.setVisibility(View.GONE);
                        tvSpeedValue.setVisibility(View.GONE);
                        tvSpeedDim.setVisibility(View.GONE);

                        indicatorButton.setBackground(getActivity().getResources().getDrawable(
                                R.drawable.heart_rate_under_state_indicator));
                    }
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HomeActivity.m_bLocked) {
                    // Zeroes every baseline and the current step count, so the next broadcast sets
                    // new baselines and all displays restart from 0; beginDate set here is
                    // overwritten when that broadcast captures startSteps.
                    resetTimer();

                    Calendar d = Calendar.getInstance();
                    beginDate = d.getTimeInMillis();
                    startCalories = 0;
                    startDistance = 0;
                    startSteps = 0;
                    currentSteps = 0;
                    indicatorButton.setText(String.valueOf(0));
                    timeTextView.setText("00:00:00");
                    // A unit preference of "US" selects miles; any other value shows kilometres.
                    tvDistanceValue.setText(new UnitMeasureProvider(getActivity()).load().equalsIgnoreCase("US") ? "0.00 mi." : "0.00 km");
                    tvCaloriesValue.setText(String.valueOf(0));
                }
            }
        });

        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles against the static flag; set_tabs_lock(true) is called whatever the new
                // state is.
                setLock(!HomeActivity.m_bLocked);
                activity.set_tabs_lock(true);
            }
        });
        activity.set_tabs_lock(true);
        return mainView;
    }

    /**
     * Pushes the lock state to the activity, then enables or disables start and reset with
     * matching backgrounds; the lock button itself stays enabled so the user can always unlock.
     */
    public void setLock(boolean bLock) {
        activity.set_lock(bLock);
        if (bLock) {
            lockButton.setBackground(getActivity().getResources().getDrawable(R.drawable.lock));
            start.setEnabled(false);
            start.setBackground(getActivity().getResources().getDrawable(R.drawable.heart_rate_control_background_disabled));
            resetButton.setEnabled(false);
            resetButton.setBackground(getActivity().getResources().getDrawable(R.drawable.reset_steps_control_button_disabled));
        } else {
            lockButton.setBackground(getActivity().getResources().getDrawable(R.drawable.unlock));
            start.setEnabled(true);
            start.setBackground(getActivity().getResources().getDrawable(R.drawable.heart_rate_control_background));
            resetButton.setEnabled(true);
            resetButton.setBackground(getActivity().getResources().getDrawable(R.drawable.reset_steps_control_button));
        }
    }

    @Override
    public void startTimer(){
        // The base startTimer runs first and zeroes startSteps, then the distance and calorie
        // baselines are cleared, so all three are re-captured together from the next reading.
        super.startTimer();
        startCalories = 0;
        startDistance = 0;
    }

    @Override
    protected void updateOnTime(int seconds, int minutes, int hours) {
        // The base class polls one bracelet type for a reading on each tick; speed is then
        // recomputed from the most recently received distance.
        super.updateOnTime(seconds, minutes, hours);

        redrawSpeed();
    }

    private void redrawSpeed() {
        // Skipped at time zero, and the first tick after that only records prevSecDistance. Ticks
        // are taken as one second apart: distance 1200 then 1202 m gives (2 / 1000) * 3600 = 7.2
        // km/h, and an unchanged distance shows 0.00.
        if (time_in_sec != 0) {
            if (prevSecDistance != 0) {
                String unit = new UnitMeasureProvider(getActivity()).load();
                double kmh = ((double) (distance - prevSecDistance) / 1000) * 3600;
                if (unit.equalsIgnoreCase("US")) {
                    tvSpeedValue.setText(String.format("%.2f", Converter.mphFromKmh(kmh)));
                    tvSpeedDim.setText("mph");
                } else {
                    String ss = String.format("%.2f", kmh);
                    tvSpeedValue.setText(ss);
                    tvSpeedDim.setText("km/h");
                }
            }
            // Recorded on every tick after time zero, including the first, so the next tick has a
            // reference distance.
            prevSecDistance = distance;
        }
    }

    private Timer connectTimer;

    /**
     * Chooses a connection strategy by the saved bracelet name. Two names get a non-cancellable
     * progress dialog and a Timer that polls every 2000 ms starting at once, the third only
     * requests a current reading, and any other name does nothing.
     */
    private void enableDevice() {
        String deviceName = AccessPreferences.get(getActivity(), "bracelet.name", "");

        if (deviceName.equals("Sakar GP-5560"))
        {
            readDialog = new ProgressDialog(getActivity());
            readDialog.setCancelable(false);
            readDialog.setTitle(R.string.dialog_trying_to_connect);
            readDialog.setMessage(getString(R.string.dialog_press_discovery));
            readDialog.show();
            activity.cl = HomeActivity.callingClass.DailyActivityMonitor;
            connectTimer =  new Timer();
            connectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on a background thread, so the dialog and activity calls
                    // are posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // connectVicro is tried on each tick, and success dismisses the dialog
                            // and stops polling; the counter still advances, and the 15th tick
                            // (about 30 s) gives up with the no-data dialog.
                            if (activity.connectVicro()) {
                                readDialog.dismiss();
                                connectTimer.cancel();
                            }
                            connectionTries = connectionTries + 1;
                            if (connectionTries == 15) {
                                readDialog.dismiss();
                                showNotLoadedDialog();
                                connectTimer.cancel();
                            }
                        }
                    });

                }
            }, 0, 2000);
        } else if (deviceName.equals("Sakar GP-5568"))
        {
            readDialog = new ProgressDialog(getActivity());
            readDialog.setCancelable(false);
            readDialog.setTitle("Trying to connect");
            readDialog.setMessage("Press 'Discovery' button on the device");
            readDialog.show();
            connectTimer =  new Timer();
            connectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This branch checks a shared connection flag rather than a return
                            // value and calls enablePedometerVidonn again on each tick without a
                            // connection. After 10 attempts the 11th tick, at about 20 s, gives
                            // up.
                            if (GncConstants.isVidonnConnected) {
                                readDialog.dismiss();
                                connectTimer.cancel();
                            } else {
                                if(connectionTries == 10){
                                    readDialog.dismiss();
                                    showNotLoadedDialog();
                                    connectTimer.cancel();
                                } else {
                                    activity.enablePedometerVidonn();
                                    connectionTries = connectionTries + 1;
                                }
                            }
                        }
                    });
                }
            }, 0, 2000);
        } else if (deviceName.equals("Sakar GP-5566")) {
            // No dialog or timer here, so connectTimer stays null and onStop skips cancelling it.
            activity.readCurrentValueFreerun();
        }
    }

    /**
     * Shown when polling gives up; it dismisses the progress dialog if it is still showing, and OK
     * starts HomeActivity again.
     */
    private void showNotLoadedDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
        myAlertDialog.setTitle(R.string.dialog_title_no_device_data);
        myAlertDialog.setMessage(R.string.dialog_message_no_device_data);

        if (readDialog.isShowing()) {
            readDialog.dismiss();
        }

        myAlertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(getActivity(), HomeActivity.class));
            }
        });

        myAlertDialog.show();
    }

    @Override
    public void onStop() {
        // Polling is cancelled first so no later tick touches the UI; the session is then ended at
        // the time of the last reading, and distance and calories are saved relative to their
        // baselines, with the distance difference truncated to int.
        super.onStop();
        if (connectTimer != null)
            connectTimer.cancel();

        endSession(endDate);

        Steps steps = getCurrentStepsMeasurement((int)(distance - startDistance), calories - startCalories);
        saveSteps(steps);
    }

    /**
     * Fills id, session, step count and times through the base builder, then adds the distance and
     * calories the caller passes.
     */
    public Steps getCurrentStepsMeasurement(int distance, double calories) {
        Steps steps = getCurrentStepsMeasurement();
        steps.setCalories(calories);
        steps.setDistanceInMeter(distance);
        return steps;
    }

    @Override
    protected BroadcastReceiver createBroadcastReceiver() {
        // Units are resolved again on every broadcast, so a change to the unit preference applies
        // from the next reading.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                String sDistanceSuffix;
                double kmPerUnit = 1;
                String unit = new UnitMeasureProvider(getActivity()).load();
                if (unit.equalsIgnoreCase("US")) {
                    sDistanceSuffix = "mi.";
                    kmPerUnit = Converter.KM_PER_MILE;
                } else {
                    sDistanceSuffix = "km.";
                }

                // The device string is split on commas and '!' alike; field 0 is ignored and
                // fields 1 to 3 are steps, distance and calories as integers. Fewer than four
                // fields or any non-integer drops the broadcast without changing state, while
                // "x,120,85,4" gives 120 steps, 85 m and 4 calories.
                if (action.equalsIgnoreCase("com.vidonn.bt.dq_DATA")) {
                    String sData = intent.getStringExtra("com.vidonn.bt.dq_DATA");
                    Log.i("Sakar", "Current value is: " + sData);
                    if (sData == null) {
                        return;
                    }

                    Calendar d  = Calendar.getInstance();

                    String parseStr = sData.replace(',', '!');

                    String[] parsed = parseStr.split("!");
                    if (parsed.length < 4) {
                        return;
                    }
                    int parsedSteps;
                    int parsedDistance;
                    int parsedCalories;
                    try {
                        parsedSteps = Integer.parseInt(parsed[1].trim());
                        parsedDistance = Integer.parseInt(parsed[2].trim());
                        parsedCalories = Integer.parseInt(parsed[3].trim());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    currentSteps = parsedSteps;
                    distance = parsedDistance;
                    calories = parsedCalories;

                    // Each baseline is captured on its own from the first reading after start or
                    // reset; unlike the pedometer branch, this one creates no session.
                    if (startSteps == 0) {
                        startSteps = currentSteps;
                        beginDate = d.getTimeInMillis();
                    }
                    if (startDistance == 0) {
                        startDistance = distance;
                    }
                    if (startCalories == 0) {
                        startCalories = calories;
                    }
                    // endDate moves on every reading, so the saved measurement ends at the last
                    // data received.
                    endDate = d.getTimeInMillis();

                    tvCaloriesValue.setText(String.valueOf((int) (calories - startCalories)));
                    // Distance is shown relative to its baseline in the chosen unit: distance 2500
                    // with baseline 0 in metric shows "2.50 km.".
                    Spanned sDistance = Html.fromHtml("<b>" + String.format("%.2f", ((double) (distance - startDistance) / 1000 / kmPerUnit)) + "</b> " + sDistanceSuffix);
                    tvDistanceValue.setText(sDistance);
                    indicatorButton.setText(String.format("%s", currentSteps - startSteps));
                } else if ("pedo_count_updated".equals(action)) {
                    Calendar d = Calendar.getInstance();
                    // A missing extra is read as 0 steps.
                    currentSteps = intent.getIntExtra("pedo_count_updated_data", 0);

                    // Distance is stride_length times steps divided by 100, so a stride of 75 and
                    // 1000 steps give 750 m. Calories use integer division before widening, so 755
                    // m gives 75.0.
                    distance = (int)((AccessPreferences.get(getActivity(), "stride_length", 0f)
                            * currentSteps) / 100);
                    calories = distance / 10;

                    if (startSteps == 0 ) {
                        startSteps = currentSteps;
                        beginDate = d.getTimeInMillis();
                        // Only this branch creates the session, on its first reading after start
                        // or reset.
                        session = createSession(d.getTimeInMillis());
                    }
                    if (startDistance == 0) {
                        startDistance = distance;
                    }
                    if (startCalories == 0) {
                        startCalories = calories;
                    }
                    // Calories are shown with two decimals here, but as a whole number in the
                    // other branch.
                    tvCaloriesValue.setText(String.format("%.2f", calories - startCalories ));
                    Spanned sDistance = Html.fromHtml("<b>" + String.format("%.2f", ((double) (distance - startDistance) / 1000 / kmPerUnit)) + "</b> " + sDistanceSuffix);
                    tvDistanceValue.setText(sDistance);
                    indicatorButton.setText(String.format("%s",currentSteps - startSteps));

                    endDate = d.getTimeInMillis();
                }
            }
        };
    }

    @Override
    protected Session.Type getSessionType() {
        return Session.Type.Steps;
    }

    @Override
    protected Integer getDeviceId() {
        // The saved uuid is split at ':' and the parts are passed to GncUtils.getDeviceId.
        String address = AccessPreferences.get(getActivity(), "bracelet.uuid", "");
        String[] addrArray = address.split(":");
        return GncUtils.getDeviceId(addrArray);
    }

    @Override
    protected double getCalories() {
        return calories - startCalories;
    }
}
