/*
 * Calendar screen of the history tab: the show-day button turns the picker's date into a Date
 * argument and opens HistoryDailyFragment.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.bribenia.gnc_fitness.R;

import java.util.Calendar;

/**
 * Root of the History tab: a day picked on the calendar opens HistoryDailyFragment, whose
 * calendar button comes back here.
 */
public class HistoryCalendarFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.history_calendar_layout, container, false);
		final DatePicker picker = (DatePicker) view.findViewById(R.id.historyDatePicker);
		view.findViewById(R.id.btnShowDay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar day = Calendar.getInstance();
				// Only year, month and day are set, so the time of day stays the current one;
				// DatePicker and Calendar both count months from 0.
				day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
				Bundle args = new Bundle();
				args.putSerializable("date", day.getTime());
				HistoryDailyFragment next = new HistoryDailyFragment();
				next.setArguments(args);
				// Replaces the whole tab content and adds a back-stack entry, so Back returns to
				// the calendar.
				getFragmentManager().beginTransaction().replace(android.R.id.tabcontent, next)
						.addToBackStack(HistoryDailyFragment.class.getSimpleName()).commit();
			}
		});
		return view;
	}
}
