/*
 * Sync fragment for the steps session type; it reuses the base view and only adds a handler that
 * opens the steps monitor.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;

/**
 * Daily activity tab: the day's goal progress with the sync button and a button that opens the
 * live steps monitor.
 */
public class DailyActivityFragment extends SyncFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		findSync(view);
		view.findViewById(R.id.stepsMonitor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the whole tab content rather than this fragment's slot, and the
				// back-stack entry named after StepsMeasureFragment lets Back return to this tab.
				getFragmentManager().beginTransaction().replace(android.R.id.tabcontent, new StepsMeasureFragment())
						.addToBackStack(StepsMeasureFragment.class.getSimpleName()).commit();
			}
		});
		return view;
	}

	@Override
	protected Session.Type getSessionType() {
		return Session.Type.Steps;
	}

	@Override
	public void showData() {
		// Only goal progress is drawn for steps.
		showGoalProgress();
	}
}
