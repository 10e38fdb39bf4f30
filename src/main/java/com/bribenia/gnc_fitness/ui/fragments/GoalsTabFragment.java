/*
 * Goal-tab version of the daily progress screen: it reuses the base layout, forces the sleep panel
 * visible, hides the sync panel if the layout has one, and reports a Steps session with zero
 * calories and a zero device id.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;

public class GoalsTabFragment extends GoalDisplayFragmentBase{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View mainView = super.onCreateView(inflater, container, savedInstanceState);
		
		// Not null-checked, so the layout must contain sleep_display_panel.
		mainView.findViewById(R.id.sleep_display_panel).setVisibility(View.VISIBLE);
		
		View syncPanel = mainView.findViewById(R.id.sync_panel);
		if(syncPanel != null)
			syncPanel.setVisibility(View.GONE);
		
		return mainView;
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
