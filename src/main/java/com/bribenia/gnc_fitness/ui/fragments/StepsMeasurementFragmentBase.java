/*
 * Supplies step-measurement plumbing on top of MeasurementTimerFragment. It registers one
 * receiver, created by the subclass, for timer and bracelet broadcasts and requests a reading from
 * one bracelet type on each tick. It also builds and stores Steps records. Subclasses update
 * currentSteps, startSteps, beginDate and endDate from broadcasts; getCurrentStepsMeasurement
 * turns these into a record and saveSteps persists it.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.util.Log;

import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.bribenia.gnc_fitness.database.DAO.StepsDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.activity.HomeActivity;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Locale;

public abstract class StepsMeasurementFragmentBase extends MeasurementTimerFragment {

    /**
     * Created lazily once and reused, so unregister removes the same instance that register added.
     */
    private BroadcastReceiver bleViddonBroadcastReceiver = null;

    /**
     * Recorded steps are currentSteps minus startSteps; a startSteps of 0 means the baseline has
     * not been captured yet.
     */
    protected int startSteps;
    protected int currentSteps;

    protected long beginDate;
    protected long endDate;

    @Override
    public void startTimer(){
        super.startTimer();
        // Zeroing lets the next reading become the new baseline.
        startSteps = 0;

    }

    @Override
    public void register() {
        super.register();

        if (this.bleViddonBroadcastReceiver == null) {
            this.bleViddonBroadcastReceiver = createBroadcastReceiver();
        }
        // Registered on every call to register; unregister expects register to have run first.
        getActivity().registerReceiver(
                bleViddonBroadcastReceiver, makeViddonIntentFilter());
    }

    @Override
    public void unregister() {
        super.unregister();

        getActivity().unregisterReceiver(
                bleViddonBroadcastReceiver);
    }

    protected abstract BroadcastReceiver createBroadcastReceiver();

    @Override
    protected void updateOnTime(int seconds, int minutes, int hours) {
        HomeActivity activity = ((HomeActivity)getActivity());
        // The activity is null once the fragment is detached, so a tick then does nothing; only
        // one bracelet name is asked for a current reading on each tick.
        if (activity != null) {
            String braceletName = AccessPreferences.get(getActivity(),
                    "bracelet.name", "");
            if (braceletName.equals("Sakar GP-5568")) {
                activity.readCurrentValueVidonn();
            }
        }
    }

    private IntentFilter makeViddonIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TIMER_ACTION);
        intentFilter.addAction("com.vidonn.bt.dq_DATA");
        intentFilter.addAction("pedo_count_updated");
        return intentFilter;
    }

    protected  Steps getCurrentStepsMeasurement() {
        String deviceType = AccessPreferences.get(getActivity(), "bracelet.name", "");

        Steps mes = new Steps();
        mes.setId(getCurrentMeasurementId());
        mes.setSession(session);
        mes.setDeviceType(deviceType);
        // With startSteps 1000 and currentSteps 1350 the record holds 350 steps.
        int numberOfSteps = currentSteps - startSteps;
        mes.setNumberOfSteps(numberOfSteps);
        mes.setStartTimeMillis(beginDate);
        mes.setEndTimeMillis(endDate);

        return mes;
    }

    /**
     * A null record is ignored; SQL and null-pointer failures are printed and not rethrown, so the
     * caller cannot tell whether the save succeeded.
     */
    protected void saveSteps(Steps steps) {
        if (steps != null) {
            try {
                StepsDAO dao = DatabaseSingleton.getDAO(Steps.class);
                dao.createIfNotExists(steps);

                Calendar calendarBegin = Calendar.getInstance();
                Calendar calendarEnd = Calendar.getInstance();

                calendarBegin.setTimeInMillis(steps.getStartTimeMillis());
                calendarEnd.setTimeInMillis(steps.getEndTimeMillis());

                Log.d("SLEEP MEASUREMENT", String.format("Saving steps: [%s - %s] - %d",
                        calendarBegin.getTime().toString(), calendarEnd.getTime().toString(),
                        steps.getNumberOfSteps()));
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    protected String getCurrentMeasurementId() {
        String address = AccessPreferences.get(getActivity(), "bracelet.uuid", "");
        // The id joins the bracelet address, beginDate and endDate, so saving the same interval
        // twice produces the same id for createIfNotExists.
        return String.format(Locale.getDefault(), "%s_%d_%d", address, beginDate, endDate);
    }
}
