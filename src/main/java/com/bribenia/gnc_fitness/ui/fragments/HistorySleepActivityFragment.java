/*
 * Sleep view for past days: it keeps SleepInfoFragment's layout and data but hides the sync panel
 * and returns false from both sync hooks.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribenia.gnc_fitness.R;

/**
 * History view of a day's sleep: no sync and no live monitor.
 */
public class HistorySleepActivityFragment extends SleepInfoFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// GONE rather than INVISIBLE, so the hidden panel takes no space.
		view.findViewById(R.id.sync_panel).setVisibility(View.GONE);
		return view;
	}

	@Override
	protected boolean isAutoSync() {
		return false;
	}

	@Override
	protected boolean needReceiver() {
		return false;
	}
}
