/*
 * Runs a heart-rate workout screen that links to the heart-rate sensor whose address is stored in
 * preferences, through a bound BLE service, and turns each broadcast reading into live statistics,
 * a training zone, a chart point and a buffered HRM record. onStart shows a progress dialog,
 * starts a two-second Timer that counts tries toward a "no device data" dialog, binds the service
 * and registers the receiver; once bound, the service scans on that same Timer. A scan report for
 * the stored address triggers a connect, and the first measurement dismisses the dialog and
 * cancels the Timer. A ConnectionChecker and updateOnTime keep the session in step with the link
 * state, and buffered records reach the database only through save. onStop undoes what onStart set
 * up.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.Models.HRM;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.MyChartFactory;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.BirthdayProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.GenderProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.WeightProvider;
import com.bribenia.gnc_fitness.ui.activity.HomeActivity;
import com.bribenia.gnc_fitness.ui.dialogs.AlertDialogFragment;
import com.bribenia.gnc_fitness.ui.dialogs.ProgressDialogFragment;
import com.bribenia.gnc_fitness.ui.dialogs.WorkoutCancellationDialogFragment;
import com.zalbefen.bledevice.GncMainBleService;
import com.zalbefen.bledevice.GncUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

/**
 * Fragment for heart rate measurement
 */
public class HeartRateMeasureFragment extends MeasurementTimerFragment {
    /**
     * Serves both as the period of the try counter and the scan task and as the minimum gap
     * between two connect calls in tryToConnect.
     */
    private static final int CONNECTION_ATTEMPT_DELAY = 2000; // 2 seconds
    // Heart rate statistics UI elements
    private TextView heartRateAverage;
    private TextView heartRateMax;
    private TextView caloriesBurned;
    private TextView heartRateWorkoutTypeName;
    private TextView heartRateWorkoutTypePercent;
    private Button heartRateIndicator;
    private ToggleButton start;
    GncMainBleService gncBleService;
    private TextView tvHeartRateValue;
    /**
     * Counts runs of the try counter on connectTimer; it is reset in onStart and the no-data
     * dialog fires when it equals 10.
     */
    private int connectTries;
    /**
     * One Timer carries both the try counter from onStart and the scan task from
     * onServiceConnected, so cancelling it stops both.
     */
    private Timer connectTimer;
    /**
     * Every reading used for average and max, including the repeated last values that updateOnTime
     * adds while the sensor is silent; it is rebuilt empty in each onStart.
     */
    private ArrayList<Integer> heartRates;
    /**
     * Records waiting to be written by save; only real readings taken while a session object
     * exists are added here, never the repeated values.
     */
    private ArrayList<HRM> hrms;
    private double calories = 0;
    /**
     * Read once in onCreateView from the same preference that the scan report compares against
     * BluetoothDevice.getAddress, so it holds the sensor's address.
     */
    private String uuid = null;
    /**
     * Chart points keyed by elapsed seconds; a new series replaces it on each onResume.
     */
    private XYSeries series;
    private XYMultipleSeriesDataset xyMultipleSeriesDataset;
    private GraphicalView lineChartView;
    private ConnectionChecker connectionCheckerTimer;
    /**
     * Set only by the toggle listener and by showWorkoutCancellationDialog; readings are processed
     * only while it is true.
     */
    public boolean isSessionStart = false;
    // Last time of connection attempt
    Calendar lastConnectionAttemptTime = null;

    // Last time of measurement receive
    Calendar lastMeasurementTime = null;

    /**
     * Marks that the checker stopped the session because of a lost link, so that only that kind of
     * stop is resumed automatically on reconnect, never a manual one.
     */
    public boolean wasDisconnected = false;
    private final BroadcastReceiver bleViddonBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i("HrmTracker", "Action = " + action);
            // Measurements dismiss the connecting dialog even when no session is running; only the
            // statistics and records below need the toggle to be on.
            if (action.equalsIgnoreCase("com.gnc.bluetooth.le.heart_rate_sensor.HEART_RATE_MEASUREMENT_AVIABLE")) {
                // Measuring data successfully delivered
                ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag(ProgressDialogFragment.class.getSimpleName());
                if (progressDialogFragment != null) {
                    progressDialogFragment.dismiss();
                }
                // Cancelling here also stops the try counter, so the no-data dialog cannot appear
                // after data has arrived, and stops the repeated scanning.
                if (connectTimer != null) {
                    connectTimer.cancel();
                }

                // And just in case check whether user has begun workout
                if (isSessionStart) {
                    String strData = intent.getStringExtra("com.gnc.bluetooth.le.EXTRA_DATA");
                    Integer data;
                    try {
                        // A value that does not parse as an integer is dropped before any state
                        // changes, so lastMeasurementTime and the statistics keep their previous
                        // values.
                        data = Integer.valueOf(strData);
                    } catch (NumberFormatException e) {
                        Log.w("HrmTracker", "Ignoring measurement with unreadable value: " + strData);
                        return;
                    }

                    // Record last measurement time
                    lastMeasurementTime = Calendar.getInstance();

                    tvHeartRateValue.setText(String.valueOf(data));

                    // Record measurement
                    heartRates.add(data);
                    recordMeasurement(data);

                    // Recalculate statistics and show it
                    int average = calculateAverage(heartRates);
                    int max = calculateMax(heartRates);
                    calories = getCalories();
                    setBoldValue(heartRateAverage, String.valueOf(average), "bpm");
                    setBoldValue(heartRateMax, String.valueOf(max), "bpm");
                    // Calories are formatted with two decimals and no unit, matching the unit-less
                    // "0" set in onCreateView.
                    setBoldValue(caloriesBurned, String.format("%.2f", (float) calories), null);
                    Date date = new Date();
                    long d = date.getTime();
                    HeartRateType hrt;
                    // The reading as a truncated percentage of the stored critical heart rate,
                    // with 1 as the default. For example, 150 against 190 gives 78.9, which
                    // becomes 78 and falls in the Aerobic band; with the default of 1, any reading
                    // above 0 gives a value over 85.
                    int heartRatePercent = (int) ((double) data / (double) AccessPreferences.get(getActivity(), "critical_heart_rate", 1) * 100.0);
                    // Each band excludes its lower bound and includes its upper one, so 60 is
                    // Warmup and 61 is Weightloss; 50 and below fall to Under.
                    if (heartRatePercent > 50 && heartRatePercent <= 60) {
                        hrt = HeartRateType.Warmup;
                        heartRateWorkoutTypeName.setText(R.string.wt_warmup);// warmup
                        heartRateWorkoutTypePercent.setText("50-60%");
                        heartRateIndicator.setBackground(getResources().getDrawable(R.drawable.heart_rate_under_state_indicator_blue));
                    } else if (heartRatePercent > 60 && heartRatePercent <= 75) {
                        hrt = HeartRateType.Weightloss;
                        heartRateWorkoutTypeName.setText(R.string.wt_weightloss);//weightloss
                        heartRateWorkoutTypePercent.setText("60-75%");
                        heartRateIndicator.setBackground(getResources().getDrawable(R.drawable.heart_rate_under_state_indicator_yellow));
                    } else if (heartRatePercent > 75 && heartRatePercent <= 85) {
                        hrt = HeartRateType.Aerobic;
                        heartRateWorkoutTypeName.setText(R.string.wt_aerobic);//aerobic
                        heartRateWorkoutTypePercent.setText("75-85%");
                        heartRateIndicator.setBackground(getResources().getDrawable(R.drawable.heart_rate_under_state_indicator_green));
                    } else if (heartRatePercent > 85) {
                        hrt = HeartRateType.Athletic;
                        heartRateWorkoutTypeName.setText(R.string.wt_athletic); //Athletic
                        heartRateWorkoutTypePercent.setText(">=85%");
                        heartRateIndicator.setBackground(getResources().getDrawable(R.drawable.heart_rate_under_state_indicator_red));
                    } else {

                        // Covers every percentage of 50 or less, including 0 and negative values.
                        heartRateIndicator.setBackground(getResources().getDrawable(R.drawable.heart_rate_under_state_indicator_gray));
                        hrt = HeartRateType.Under;
                        heartRateWorkoutTypeName.setText("");
                        heartRateWorkoutTypePercent.setText("< 50%");
                    }

                    // The timestamp comes from the wall clock in milliseconds, while the chart
                    // below uses elapsed seconds from the workout timer.
                    toDB(d, hrt, data, calories);

                    Log.i("HrmTracker", "Current value is: " + strData);
                    // The x value is the elapsed workout time in seconds, kept by the timer
                    // superclass.
                    series.add(time_in_sec, data);
                    lineChartView.repaint();
                }
            } else if (action.equalsIgnoreCase("com.gnc.actions.scan_devices_report")) {
                // A scan report carries the found BluetoothDevice in the same extra key that
                // measurements use for their value.
                final BluetoothDevice serviceData = intent.getParcelableExtra("com.gnc.bluetooth.le.EXTRA_DATA");
                ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag(ProgressDialogFragment.class.getSimpleName());
                // Only the device whose address equals the stored preference counts; reports for
                // any other device are ignored and scanning continues.
                if (serviceData != null && serviceData.getAddress() != null
                        && serviceData.getAddress().equals(AccessPreferences.get(getActivity(), "device.heart_rate.uuid", ""))) {
                    if (progressDialogFragment != null) {
                        progressDialogFragment.dismiss();
                    }
                    // Connects first, then stops scanning and cancels the Timer that holds the
                    // scan task, so the scan does not start again on its next period.
                    tryToConnect();
                    gncBleService.stopScanBleDevice();
                    connectTimer.cancel();
                }
            }
        }

        // Buffers one HRM record with its zone name, reading and running calorie total; nothing is
        // written here, and without a session object the reading is not buffered at all.
        public void toDB(long d, HeartRateType hrt, int heart_rate, double calories) {
            if (session != null) {
                HRM oneHrm = new HRM();
                oneHrm.setDate(d);
                oneHrm.setType(hrt.toString());
                oneHrm.setHeartRate(heart_rate);
                oneHrm.setCalories(calories);
                oneHrm.setSession(session);
                hrms.add(oneHrm);
            }
        }
    };

    /**
     * Builds simple HTML so that only the value is bold. For example, "72" with "bpm" gives
     * "<b>72</b> bpm", while a null unit leaves the bold value alone.
     */
    public void setBoldValue(TextView tv, String sValue, String sAdd) {
        String text = "<b>" + sValue + "</b>";
        if (sAdd != null)
            text += " " + sAdd;
        Spanned sresult = Html.fromHtml(text);
        tv.setText(sresult);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Captured once for tryToConnect; other methods read the preference again when they need
        // it.
        uuid = AccessPreferences.get(getActivity(), "device.heart_rate.uuid", "");
        View mainView = inflater.inflate(R.layout.heart_rate_mesaure_layout, container, false);
        heartRateIndicator = (Button) mainView.findViewById(R.id.heartRateIndicator);
        tvHeartRateValue = (TextView) mainView.findViewById(R.id.tvHeartRate);
        start = (ToggleButton) mainView.findViewById(R.id.heartRateControl);
        // The toggle is the single switch for a session: the ConnectionChecker and stopTimer also
        // change it, through performClick and setChecked, so they go through this listener too.
        start.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Clearing the throttle lets the next tryToConnect call connect at once rather
                // than wait up to two seconds.
                lastConnectionAttemptTime = null;
                if (isChecked) {
                    startTimer();
                    isSessionStart = true;
                    heartRateWorkoutTypeName.setVisibility(View.VISIBLE);
                    heartRateWorkoutTypeName.setText("");
                    heartRateWorkoutTypePercent.setVisibility(View.VISIBLE);
                    heartRateWorkoutTypePercent.setText("< 50%");
                } else {
                    // This runs the overridden stopTimer, which unchecks the toggle again; the
                    // toggle is already off by then, so the call does not loop.
                    stopTimer();
                    isSessionStart = false;
                    heartRateWorkoutTypeName.setVisibility(View.GONE);
                    heartRateWorkoutTypeName.setText("");
                    heartRateWorkoutTypePercent.setVisibility(View.GONE);
                    heartRateWorkoutTypePercent.setText("");
                }
            }
        });
        heartRateAverage = (TextView) mainView.findViewById(R.id.stat_heart_average);
        heartRateMax = (TextView) mainView.findViewById(R.id.stat_heart_max);
        caloriesBurned = (TextView) mainView.findViewById(R.id.stat_heart_calories);

        timeTextView = (TextView) mainView.findViewById(R.id.total_time);
        heartRateWorkoutTypeName = (TextView) mainView.findViewById(R.id.heart_rate_workout_type_name);
        heartRateWorkoutTypePercent = (TextView) mainView.findViewById(R.id.heart_rate_workout_type_percent);
        setBoldValue(heartRateAverage, "0", "bpm");
        setBoldValue(heartRateMax, "0", "bpm");
        setBoldValue(caloriesBurned, "0", null);
        ((HomeActivity) getActivity()).set_tabs_lock(true);
        // Polls the connection state every second for 180 minutes from each start; onFinish does
        // nothing, so checking stops after that.
        connectionCheckerTimer = new ConnectionChecker(TimeUnit.MINUTES.toMillis(180), 1000); // 3h
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The chart is rebuilt on every resume, so points plotted before a pause are no longer
        // drawn afterwards, although heartRates still holds their values.
        series = new XYSeries("series1");
        xyMultipleSeriesDataset = new XYMultipleSeriesDataset();
        xyMultipleSeriesDataset.addSeries(series);
        lineChartView = ChartFactory.getLineChartView(getActivity(), xyMultipleSeriesDataset, MyChartFactory.getLineXyMultipleSeriesRenderer());
        ViewGroup vg = (ViewGroup) getView().findViewById(R.id.chart);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // Clearing the container first keeps repeated resumes from stacking several charts on top
        // of each other.
        vg.removeAllViews();
        vg.addView(lineChartView, params);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Fresh lists on every start mean that readings buffered before an earlier stop, and not
        // yet saved, are no longer reachable.
        heartRates = new ArrayList<Integer>();
        hrms = new ArrayList<HRM>();
        // Show scan progress dialog
        ProgressDialogFragment progressDialogFragment =
                ProgressDialogFragment.New(getString(R.string.dialog_title_hrm_connecting), getString(R.string.dialog_message_hrm_connecting));
        progressDialogFragment.show(getChildFragmentManager(), ProgressDialogFragment.class.getSimpleName());

        // Cancelling any Timer left over keeps two try counters from running at once.
        if (connectTimer != null) {
            connectTimer.cancel();
        }
        // Each start gets its full run of tries before the "no data" dialog.
        connectTries = 0;
        // CountDownTimer.start restarts the countdown, so the 180 minutes count from each onStart.
        connectionCheckerTimer.start();
        connectTimer = new Timer();
        connectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogFragment progressDialogFragment =
                                (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag(ProgressDialogFragment.class.getSimpleName());
                        // The first run happens at once and the counter is then 0, so it equals 10
                        // on the eleventh run, about 20 seconds after start. Because it keeps
                        // rising afterwards, the test is true only once per start.
                        if (connectTries == 10) {
                            // Connection long-run failed; close progress dialog and show not loaded dialog
                            if (progressDialogFragment != null && isAdded()) {
                                progressDialogFragment.dismiss();
                                showNotLoadedDialog();
                            }
                        }
                        // The dialog only appears if the progress dialog is still showing and the
                        // fragment is attached.
                        connectTries++;
                    }
                });
            }
        }, 0, CONNECTION_ATTEMPT_DELAY);
        // Binding and registering here are matched by unbinding and unregistering in onStop, so
        // each visible period holds one binding and one receiver.
        getActivity().bindService(new Intent(getActivity(), GncMainBleService.class), bleServiceConnectionViddon, Context.BIND_AUTO_CREATE);
        getActivity().registerReceiver(bleViddonBroadcastReceiver, makeViddonIntentFilter());
    }

    /**
     * Shown once the connection tries run out; its positive button relaunches the activity with
     * its own intent, which starts the whole connect sequence again.
     */
    private void showNotLoadedDialog() {
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.New(getString(R.string.dialog_title_no_device_data),
                getString(R.string.dialog_message_no_device_data), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Just recreate this whole activity
                        startActivity(getActivity().getIntent());
                        // The activity is finished after the new one is started, so the relaunched
                        // copy replaces it on the back stack.
                        getActivity().finish();
                    }
                }, null);

        // The progress dialog is dismissed here too, so this method also works when it is called
        // while that dialog is still open.
        alertDialogFragment.show(getChildFragmentManager(), AlertDialogFragment.class.getSimpleName());
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag(ProgressDialogFragment.class.getSimpleName());
        if (progressDialogFragment != null) {
            progressDialogFragment.dismiss();
        }
    }

    /**
     * Construct an IntentFilter that used to receive GNC intents
     *
     * @return Output filter
     */
    private IntentFilter makeViddonIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gnc.bluetooth.le.heart_rate_sensor.HEART_RATE_MEASUREMENT_AVIABLE");
        // TIMER_ACTION is the superclass's action name and matches neither branch in onReceive.
        intentFilter.addAction(TIMER_ACTION);
        intentFilter.addAction("com.gnc.actions.scan_devices_report");
        return intentFilter;
    }

    @Override
    public void onStop() {
        // The tab lock was set directly on HomeActivity in onCreateView; it is released here by
        // broadcast.
        super.onStop();
        setTabsLock(false);
        if(connectTimer != null) {
            connectTimer.cancel();
        }
        // Cancelling the checker stops any later tick from clicking the toggle while the fragment
        // is stopped.
        connectionCheckerTimer.cancel();
        getActivity().unregisterReceiver(bleViddonBroadcastReceiver);
        getActivity().unbindService(bleServiceConnectionViddon);
    }

    /**
     * Sends the lock state as a broadcast, so whichever receiver listens for "action_tab_lock"
     * applies it.
     */
    private void setTabsLock(boolean lockState) {
        Intent intent = new Intent("action_tab_lock");
        intent.putExtra("tab_lock_state", lockState);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void stopTimer() {
        // Unchecking the toggle first runs its listener, which clears isSessionStart and hides the
        // zone labels; the nested stopTimer call finds the toggle already off, so setChecked makes
        // no further change.
        start.setChecked(false);
        super.stopTimer();
    }

    /**
     * Returns true only when a session object exists; in that case either the dialog is shown or,
     * if showing fails, the readings are saved and the session is ended. The first button either
     * saves and ends the session, or, when needSave is false, leaves the screen and saves the
     * readings without ending it. The second button discards everything, and the third only closes
     * the dialog.
     */
    public boolean showWorkoutCancellationDialog() {
        boolean result = false;
        // The stop goes through the toggle, so its listener runs before needSave is read below.
        if (isSessionStart) {
            stopTimer();
        }

        // Check if workout was begun or not
        boolean needSave = isSessionStart;

        // In any case stop a workout
        isSessionStart = false;

        if (session != null) {
            WorkoutCancellationDialogFragment workoutCancellationFragment = WorkoutCancellationDialogFragment.New(getString(R.string.dialog_title_workout_cancellation),
                    getString(R.string.dialog_message_workout_cancellation), needSave ? new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // save(true) writes the buffered readings and then calls endSession before the
                    // fragment is popped.
                    save(true);
                    getFragmentManager().popBackStack();
                }
            } : new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Here the fragment is popped before save(false), which writes the readings
                    // but leaves the session open.
                    getFragmentManager().popBackStack();
                    save(false);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Discard and back to home screen
                    discard();
                    getFragmentManager().popBackStack();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Just close this dialog
                }
            });

            // FragmentManager throws IllegalStateException when a dialog is shown after the
            // activity's state has been saved; in that case the workout is saved instead of asking
            // the user.
            try {
                workoutCancellationFragment.show(getActivity().getSupportFragmentManager(), WorkoutCancellationDialogFragment.class.getSimpleName());
            } catch (IllegalStateException e) {
                e.printStackTrace();
                save(true);
            }

            result = true;
        }
        return result;
    }

    /**
     * Clears both buffers before deleting the session, so a later save finds nothing to write.
     */
    private void discard() {
        if (hrms != null) {
            hrms.clear();
        }
        if (heartRates != null) {
            heartRates.clear();
        }
        deleteSession();
    }

    /**
     * Each record is written on its own and its failure is swallowed, so one bad row does not stop
     * the rest; endSession runs only when saveSession is true.
     */
    private void save(boolean saveSession) {
        for (int i = 0; i < hrms.size(); i++) {//saving heart_rate
            try {
                DatabaseSingleton.getManager().getDAO(HRM.class).createOrUpdate(hrms.get(i));
            } catch (Exception e) {
            }
        }
        if (saveSession) {
            endSession();
        }
    }

    /**
     * Synchronized, and may run off the UI thread, which is why the repaint below is posted to the
     * UI thread. It does nothing until the first reading has set lastMeasurementTime.
     */
    @Override
    protected synchronized void updateOnTime(int sec, int min, int hours) {
        if (isSessionStart) {
            if (lastMeasurementTime != null) {
                Log.d("HRM", "updateOnTime");
                Calendar now = Calendar.getInstance();
                // A silence of 1000 ms or more triggers both a connect attempt, throttled by
                // tryToConnect, and a filler point. lastMeasurementTime is not updated here, so
                // each later call during the same silence adds one more point.
                if (now.getTimeInMillis() - lastMeasurementTime.getTimeInMillis() >= 1000) {
                    // Try to connect if needed
                    tryToConnect();

                    // Repeating the last value keeps the chart and the average going while the
                    // sensor is silent; these repeats also count toward max but are never added to
                    // hrms.
                    if (!heartRates.isEmpty()) {
                        // Add last recorded value as fake, because no measurement has arrived for a second or more
                        int lastValue = heartRates.get(heartRates.size() - 1);
                        Log.d("HRM", String.format("Adding last recorded value: %d", lastValue));
                        heartRates.add(lastValue);
                        series.add(time_in_sec, lastValue);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lineChartView.repaint();
                            }
                        });
                    }
                }
            }
        }

    }

    @Override
    protected void deleteSession() {
        super.deleteSession();
    }

    /**
     * Calculate new average values
     */
    private Integer calculateAverage(ArrayList<Integer> marks) {
        // An empty list returns 0 rather than dividing by zero.
        Integer sum = 0;
        if (!marks.isEmpty()) {
            for (Integer mark : marks) {
                sum += mark;
            }
            // The mean is truncated, not rounded: readings of 70 and 71 give 70.5, which is
            // returned as 70.
            return (int) (sum.doubleValue() / marks.size());
        }
        return sum;
    }

    /**
     * Calculate new max values
     */
    private Integer calculateMax(ArrayList<Integer> marks) {
        // Starting at 0 means an empty list, or one with only values of 0 or below, gives 0.
        Integer max = 0;
        for (Integer mark : marks) {
            if (mark > max) {
                max = mark;
            }
        }
        return max;
    }

    @Override
    protected Session.Type getSessionType() {
        return Session.Type.HRM;
    }

    /**
     * Reads birthday, gender and weight from stored preferences, then scales a linear combination
     * of age, weight and average heart rate by elapsed minutes. Male is chosen only when the
     * stored gender is exactly "Male"; any other value, null aside, uses the second set of
     * coefficients.
     */
    @Override
    protected double getCalories() {
        long birthTime = new BirthdayProvider(getActivity()).load();
        String genderString = new GenderProvider(getActivity()).load();
        TFloat weight = new WeightProvider(getActivity()).load();

        int age = GncUtils.getAge(new Date(birthTime));
        boolean male = genderString.equals("Male");
        // Elapsed minutes from the timer's seconds, so 90 seconds gives 1.5.
        double time = ((double) time_in_sec) / 60.0;
        double averageHrm = getAverageMeasurement();
        // Gender-dependent coefficients of the calorie formula
        double K1 = male ? 0.2017 : 0.074;
        double K2 = male ? 0.09036 : -0.05741;
        double K3 = male ? 0.6309 : 0.4472;
        double constant = male ? 55.0969 : 20.4022;

        // Worked example for a 30-year-old male of weight 80 with an average of 120 over 10
        // minutes: 6.051 + 7.2288 + 75.708 − 55.0969 = 33.8909, times 10 is 338.909, divided by
        // 4.184 gives about 81.0. Math.abs turns a negative bracket into a positive result.
        return Math.abs(((age * K1) + (weight.getDouble() * K2) + (averageHrm * K3) - constant) * time / 4.184);
    }

    @Override
    protected Integer getDeviceId() {
        // The stored address is split on colons and the pieces are passed to GncUtils.getDeviceId.
        return GncUtils.getDeviceId(AccessPreferences.get(getActivity(), "device.heart_rate.uuid", "").split(":"));
    }

    /**
     * Names are persisted through toString; see toDB.
     */
    public enum HeartRateType {Under, Warmup, Aerobic, Weightloss, Athletic}

    private final ServiceConnection bleServiceConnectionViddon = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The service instance comes straight from its LocalBinder, so this only works when
            // the service runs in the same process.
            gncBleService = ((GncMainBleService.LocalBinder) service).getService();

            if (gncBleService == null) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.err_unable_connect_ble, Toast.LENGTH_LONG).show();
            } else {
                // Scanning is scheduled only after initialize succeeds; a null service or a failed
                // initialize shows a toast and leaves the try counter to bring up the no-data
                // dialog.
                if (!gncBleService.initialize()) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.err_unable_initialize_ble, Toast.LENGTH_LONG).show();
                } else {
                    // The scan task shares connectTimer with the try counter and starts at once,
                    // repeating every two seconds on the UI thread until the Timer is cancelled.
                    connectTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    gncBleService.startScanBleDevice();
                                }
                            });
                        }
                    }, 0, CONNECTION_ATTEMPT_DELAY);
                }
            }
        }

        // Connection to GncMainBleService lost
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The service is closed and the reference cleared, so code that runs later sees null.
            gncBleService.close();
            gncBleService = null;
        }
    };

    /**
     * Check BLE connection status and invoke connection to HRM if needed
     */
    private void tryToConnect() {
        // Try to connect to HRM
        Calendar now = Calendar.getInstance();
        long nowMillis = now.getTimeInMillis();
        // At most one connect call per two seconds. For example, after an attempt at 0 ms, a call
        // at 1500 ms is skipped and a call at 2100 ms connects; a null time, set when the toggle
        // changes, connects at once.
        if (lastConnectionAttemptTime == null || nowMillis - lastConnectionAttemptTime.getTimeInMillis() >= CONNECTION_ATTEMPT_DELAY) {
            Log.d("HRM", String.format("Trying to connect to HRM: %s", uuid));
            gncBleService.connect(uuid);
            lastConnectionAttemptTime = now;
        }
    }

    /**
     * Ticks every second on the thread that created it and reads the service's static connection
     * state, pausing the session when the link drops and resuming it when the link returns;
     * onFinish is empty.
     */
    @SuppressLint("DefaultLocale")
    public class ConnectionChecker extends CountDownTimer {

        public ConnectionChecker(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 0 - connected, 1 - connecting, 2 - disconnecting, 3 - disconnected
            switch (GncMainBleService.mHRMConnectionState) {
                case 0:
                    Log.d("HrmTracker_Checker", "HRM state: CONNECTED");
                    // Only a stop caused by a lost link is resumed: wasDisconnected is cleared
                    // first and the click turns the toggle back on, which starts the timer again.
                    if (wasDisconnected) {
                        Log.d("HrmTracker_Checker", "Session RESUMED");
                        wasDisconnected = false;
                        start.performClick();
                    }
                    break;
                case 1:
                    Log.d("HrmTracker_Checker", "HRM state: CONNECTING");
                    break;
                case 2:
                    Log.d("HrmTracker_Checker", "HRM state: DISCONNECTING");
                    break;
                case 3:
                    Log.d("HrmTracker_Checker", "HRM state: DISCONNECTED");
                    // The click turns the toggle off through its listener, which stops the timer
                    // and clears isSessionStart, so later DISCONNECTED ticks do not repeat this
                    // block.
                    if (isSessionStart) {
                        Log.d("HrmTracker_Checker", "Session STOPPED");
                        wasDisconnected = true;
                        start.performClick();
                        heartRateIndicator.setBackground(getResources().getDrawable(R.drawable.heart_rate_under_state_indicator_gray));
                        tvHeartRateValue.setText("-");
                        heartRateWorkoutTypeName.setText("");
                        heartRateWorkoutTypePercent.setText("< 50%");
                    }
                    break;
            }
        }

        /**
         * Empty, so after the 180 minutes have run out, link changes no longer pause or resume the
         * session until the next onStart.
         */
        @Override
        public void onFinish() {

        }
    }
}
