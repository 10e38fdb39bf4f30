/*
 * History version of the daily progress screen: it loads and displays data like the base, hides
 * the sync panel when the layout has one, reports a Steps session type, and returns zero for
 * calories and device id.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;

public class HistoryDailyActivityFragment extends GoalDisplayFragmentBase {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		View syncPanel = view.findViewById(R.id.sync_panel);
		if(syncPanel != null) 
			syncPanel.setVisibility(View.GONE);
		return view;
	}
	
	@Override
	protected Session.Type getSessionType() {
		return Session.Type.Steps;
	}

	@Override
	protected double getCalories() {
		return 0;
	}

	@Override
	protected Integer getDeviceId() {
		return 0;
	}
}
