/*
 * Base for measurement screens that count elapsed seconds while a session records. startTimer
 * registers a broadcast receiver and schedules a java.util.Timer task that sends TIMER_ACTION at
 * once and then every second. The receiver splits the running count into hours, minutes and
 * seconds, hands them to the subclass's updateOnTime, writes them to timeTextView and advances the
 * count. stopTimer ends the session, unregisters the receiver and cancels the timer, and onStop
 * calls it while a timer is live. A running sum and count of readings supports averaging.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.bribenia.gnc_fitness.Utils;
import com.bribenia.gnc_fitness.database.DatabaseManager;

import java.util.Timer;
import java.util.TimerTask;

public abstract class MeasurementTimerFragment extends SessionRecordingFragment {

    private Timer localTimer;

    /** Timer tick interval. */
    public static final int PERIOD_MILLIS = 1000;

    public static final String TIMER_ACTION =
				"com.bribenia.gnc_fitness.home.StepsMeasureFragment.TIMER_ACTION";

    protected DatabaseManager databaseManager;

    public TextView timeTextView;

    protected double measurementSum = 0;
    /**
     * The count is a double, so the average below is floating-point division.
     */
    protected double measurementCount = 0;

    /**
     * The counter advances after each tick is shown, so the first display reads zero seconds.
     * resetTimer zeroes it without stopping the timer.
     */
    int time_in_sec = 0;

    protected long measurement_time = 0;

    // start timer function
    public void startTimer() {
        register();
        localTimer = new Timer();
        runTimer();
    }

    /**
     * With no recorded measurements this is 0.0 / 0.0, which is NaN in Java.
     */
    protected double getAverageMeasurement() {
        return measurementSum / measurementCount;
    }

    protected void recordMeasurement(double measurement) {
        // update sum and count
        measurementSum += measurement;
        measurementCount++;
    }

    // broadcasts TIMER_ACTION every PERIOD_MILLIS to drive the UI updates
    private void runTimer() {
        // A session is created only if none is held yet, so a restart reuses an existing one.
        if (session == null) {
            session = createSession();
        }
        // The task runs on the Timer's background thread and only sends a broadcast, leaving UI
        // work to the receiver, which runs on the main thread. The getActivity() check skips ticks
        // once the fragment is detached.
        TimerTask taskReadCurrentValue = new TimerTask() {
            @Override
            public void run() {
                Intent i = new Intent(TIMER_ACTION);
                if (getActivity() != null)
                    getActivity().sendBroadcast(i);

            }
        };
        // A delay of 0 fires the first tick immediately; this schedule overload is fixed-delay, so
        // ticks drift if one runs late.
        localTimer.schedule(taskReadCurrentValue, 0, PERIOD_MILLIS);
    }

    public void register() {
        getActivity().registerReceiver(UIUpdaterBroadcastReceiver, makeUIIntentFilter());
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * only logged here. The timer is still cancelled afterwards.
     */
    public void stopTimer() {
        try {
            endSession();
            unregister();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        if (localTimer != null) {
            localTimer.cancel();
            localTimer = null;
        }
    }

    public void unregister() {
        getActivity().unregisterReceiver(UIUpdaterBroadcastReceiver);
    }

    private final BroadcastReceiver UIUpdaterBroadcastReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    Log.i("Sakar", "Action = " + action);
                    if (action.equalsIgnoreCase(TIMER_ACTION)) {
                        // Worked example: 3725 seconds gives 5 s (3725 % 60), 2 min (62 % 60) and
                        // 1 h (3725 / 3600). Hours are not wrapped.
                        int seconds = time_in_sec % 60;
                        int minutes = (time_in_sec / 60) % 60;
                        int hours = (time_in_sec / 3600);
                        updateOnTime(seconds, minutes, hours);
                        updateTimeAsString(seconds, minutes, hours);
                        time_in_sec += 1;
                    }
                }
};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        databaseManager = new DatabaseManager(getActivity());
    }

    private static IntentFilter makeUIIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TIMER_ACTION);

        return intentFilter;
    }

    abstract protected void updateOnTime(int seconds, int minutes, int hours);

    private void updateTimeAsString(int seconds, int minutes, int hours) {
        if (timeTextView != null) {
            timeTextView.setText(Utils.getTimeStringFrom(seconds,
                    minutes, hours));
        }
    }

    protected void resetTimer() {
        time_in_sec = 0;
    }

    @Override
    public void onStop() {
        // A null timer means it is already stopped, so the session is not ended, nor the receiver
        // unregistered, a second time.
        if (localTimer != null) {
            stopTimer();
        }
        super.onStop();
    }
}
