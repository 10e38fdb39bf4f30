/*
 * Sleep tab built on SleepInfoFragment that opens the live sleep measurement screen and gates the
 * manual sync button on the supported device set and the connected pedometer type. The measurement
 * screen replaces the tab content either on click or right away in onAttach, when
 * setStartMeasurement(true) was called first. Both paths require the Gnc device set. Automatic
 * sync and the broadcast receiver are switched off. The sync panel stays shown only while the
 * selected period starts today.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.zalbefen.bledevice.GncUtils;

import java.util.Calendar;

/**
 * Sleep tab. Adds a button that opens live sleep measurement and limits manual sync to the
 * ZalbeFen 5200.
 */
public class SleepActivityFragment extends SleepInfoFragment
{
    /**
     * Read only in onAttach, so it must be set before the fragment is attached to have any effect.
     */
    boolean startMeasurement;

    public void setStartMeasurement(boolean startMeasurement) {
        this.startMeasurement = startMeasurement;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater,container, savedInstanceState);
        Button sleepMonitor = view.findViewById(R.id.sleepMonitor);
        sleepMonitor.setEnabled(GncUtils.getSupportedDeviceSet(getActivity()) == GncUtils.DeviceSet.Gnc);
        if(sleepMonitor != null)
        {
            sleepMonitor.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startFragment(getFragmentManager(), new SleepMeasureFragment(),android.R.id.tabcontent);
                }
            });
        }
        findSync(view);
        if(sync != null)
        {
            GncUtils.DeviceSet deviceSet = GncUtils.getSupportedDeviceSet(getActivity());
            GncUtils.GncDeviceType type = GncUtils.getConnectedPedometerType(getActivity());
            // Sync requires both the ZalbeFen device set and a connected ZalbeFen5200 pedometer.
            boolean enable = deviceSet == GncUtils.DeviceSet.ZalbeFen &&
                    type == GncUtils.GncDeviceType.ZalbeFen5200;

            sync.setEnabled(enable);
        }
        return view;
    }
    /**
     * Replaces whatever is in the container id with the given fragment and adds the transaction to
     * the back stack under the fragment's simple class name, so Back returns to this tab. A null
     * fragment does nothing.
     */
    public void startFragment(FragmentManager fragmentManager, Fragment nextFragment, int id)
    {
        if (nextFragment != null)
        {
            fragmentManager.beginTransaction()
                    .replace(id, nextFragment).addToBackStack(nextFragment.getClass().getSimpleName()).commit();
        }

    }
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Lets a caller open the sleep tab straight into measurement. The device-set check matches
        // the one that enables the button in onCreateView.
        if(startMeasurement)
        {
            if (GncUtils.getSupportedDeviceSet(getActivity()) == GncUtils.DeviceSet.Gnc)
                startFragment(getFragmentManager(), new SleepMeasureFragment(),android.R.id.tabcontent);
        }
    }

    @Override
    public void onPeriodChange(Calendar begin, Calendar end, DatePickerFragmentBase.DateMode dateMode) {
        super.onPeriodChange(begin, end, dateMode);
        // The panel stays visible only when the new period begins at the start of today and it was
        // already visible. Any other period hides it, and because current visibility is part of
        // the test, switching back to today does not show it again from here.
        if(syncPanel != null)
        {
            syncPanel.setVisibility(
                    begin.getTimeInMillis() == Converter.getBeginOfDay(Calendar.getInstance()).getTimeInMillis() &&
                    syncPanel.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sync on this tab is manual only.
     */
    @Override
    protected boolean isAutoSync()
    {
        return false;
    }

    /**
     * Tells the base class not to use a receiver for this tab.
     */
    @Override
    protected boolean needReceiver() {
        return false;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.d("SLEEP ACTIVIY FRAGMENT", "onStart()");
        Log.d(getClass().getSimpleName(), "UNREGISTERING RECEIVER");
    }
    @Override
    public void onStop() {
        Log.d("SLEEP ACTIVIY FRAGMENT", "onStop()");
        super.onStop();
    }

    @Override
    public void onPause() {
        Log.d("SLEEP ACTIVIY FRAGMENT", "onPause()");

        super.onPause();
    }
    @Override
    public void onResume() {
        Log.d("SLEEP ACTIVIY FRAGMENT", "onResume()");
        super.onResume();
    }
}
