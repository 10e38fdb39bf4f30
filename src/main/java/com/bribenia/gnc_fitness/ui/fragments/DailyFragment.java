/*
 * Fills R.id.fragment with one child chosen from the selected tab, the chart toggle and the date
 * mode. Every change goes through showChild, which builds a new child, records it as the period
 * listener and posts update() so the child gets its period after the transaction. supportsMode
 * decides whether the mode stays or falls back to Day.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.ui.IPeriodDateListener;
import com.bribenia.gnc_fitness.ui.fragments.chart.ChartDailyActivityFragment;
import com.bribenia.gnc_fitness.ui.fragments.chart.ChartHeartRateFragment;
import com.bribenia.gnc_fitness.ui.fragments.chart.PeriodChartFragment;

/**
 * Live twin of HistoryDailyFragment: a date picker with activity, sleep and heart-rate tabs. Day
 * mode shows the day's figures, or its hourly charts when Chart is on; Month and Year show the
 * activity and heart-rate charts.
 */
public class DailyFragment extends DatePickerFragmentBase {

	private int selectedTabId = R.id.dailyActivity;
	private CompoundButton chartToggle;

	/**
	 * Takes effect only when called before onCreateView, which checks this id in the tab group;
	 * later calls do not rebuild the child.
	 */
	public void setSelectedTabId(int selectedTabId) {
		this.selectedTabId = selectedTabId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.daily_fragment_layout, container, false);
		initDateControls(view);
		RadioGroup tabsGroup = (RadioGroup) view.findViewById(R.id.tabsPabel);
		// Checked before the listener is attached, so this builds no child; onActivityCreated does
		// that once.
		tabsGroup.check(selectedTabId);
		tabsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				selectedTabId = checkedId;
				showChild();
			}
		});
		chartToggle = (CompoundButton) view.findViewById(R.id.chartToggle);
		chartToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning charts off forces Day, since only Day has a non-chart child; turning
				// them on keeps the mode.
				if (!isChecked)
					dateMode = DateMode.Day;
				showChild();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showChild();
	}

	/**
	 * The child lives in the activity's fragment manager, so it goes with this view when this
	 * screen is taken away; a closing activity takes both itself.
	 */
	@Override
	public void onDestroyView() {
		Fragment child = getFragmentManager().findFragmentById(R.id.fragment);
		if (child != null && isRemoving())
			getFragmentManager().beginTransaction().remove(child).commitAllowingStateLoss();
		super.onDestroyView();
	}

	@Override
	protected void onDateModeChanged(DateMode mode) {
		dateMode = mode;
		showChild();
	}

	/**
	 * Sleep has only Day; a chart answers for itself once attached, and the day's figures lead to
	 * the charts in the other modes.
	 */
	@Override
	protected boolean supportsMode(DateMode mode) {
		if (selectedTabId == R.id.SleepActivity)
			return mode == DateMode.Day;
		Fragment child = (Fragment) currentFragmentPeriodListener;
		// A child not yet attached, or not a PeriodChartFragment, accepts every mode here; only an
		// attached chart is asked through the base check.
		return !(child instanceof PeriodChartFragment) || !child.isAdded() || super.supportsMode(mode);
	}

	private void showChild() {
		if (!supportsMode(dateMode))
			dateMode = DateMode.Day;
		// Month and Year always use charts; Day uses them only with the toggle on. Example:
		// activity tab in Year gives ChartDailyActivityFragment, Day with the toggle off gives
		// DailyActivityFragment.
		boolean chart = dateMode != DateMode.Day || chartToggle.isChecked();
		Fragment next;
		switch (selectedTabId) {
		case R.id.SleepActivity:
			next = new SleepActivityFragment();
			break;
		case R.id.heartRateActivity:
			next = chart ? new ChartHeartRateFragment() : new HistoryHeartRateFragment();
			break;
		default:
			next = chart ? new ChartDailyActivityFragment() : new DailyActivityFragment();
			break;
		}
		// Every child built above must implement IPeriodDateListener, or this cast throws.
		currentFragmentPeriodListener = (IPeriodDateListener) next;
		getFragmentManager().beginTransaction().replace(R.id.fragment, next).commit();
		// commit only queues the transaction; the posted update() runs after it on the main
		// thread, once the new child is attached.
		getView().post(new Runnable() {
			@Override
			public void run() {
				update();
			}
		});
	}
}
