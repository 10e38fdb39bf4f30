/*
 * Sleep tab base: onCreateView binds the three text fields, and every goal-progress refresh also
 * calls showData, which reads the sleep start, end and awake count for startDate to endDate from
 * sessionDao.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.UnitMeasureProvider;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Sleep of the period against the sleep goal, with the bed and wake times and how often the sleep
 * was broken.
 */
public abstract class SleepInfoFragment extends SyncFragment {

	private TextView bedTime;
	private TextView wakeTime;
	private TextView awakeTimes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sleep_info_layout, null);
		// Set before initControls runs.
		unitMeasureProvider = new UnitMeasureProvider(getActivity());
		bedTime = (TextView) view.findViewById(R.id.sleepBedTime);
		wakeTime = (TextView) view.findViewById(R.id.sleepWakeTime);
		awakeTimes = (TextView) view.findViewById(R.id.sleepAwakeTimes);
		initControls(view);
		return view;
	}

	@Override
	protected Session.Type getSessionType() {
		return Session.Type.Sleep;
	}

	@Override
	protected void showGoalProgress() {
		super.showGoalProgress();
		showData();
	}

	@Override
	public void showData() {
		// Returns quietly until the view fields and sessionDao both exist.
		if (bedTime == null || sessionDao == null)
			return;
		try {
			long start = sessionDao.getSleepStartInPeriodMillis(getActivity(), startDate, endDate);
			long end = sessionDao.getSleepEndInPeriodMillis(getActivity(), startDate, endDate);
			DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
			// A zero millisecond value means no sleep was found and shows "--"; other values are
			// formatted as a short local time.
			bedTime.setText(start == 0 ? "--" : format.format(new Date(start)));
			wakeTime.setText(end == 0 ? "--" : format.format(new Date(end)));
			awakeTimes.setText(String.valueOf(sessionDao.getAwakeTimes(startDate, endDate)));
		} catch (SQLException e) {
			// On a query failure, fields not yet set keep their earlier text.
			e.printStackTrace();
		}
	}
}
