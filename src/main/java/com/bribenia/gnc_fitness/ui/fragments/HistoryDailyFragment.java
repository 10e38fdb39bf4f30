/*
 * Shows one day's history under a radio-button tab bar whose checked button picks the child
 * fragment (daily activity, sleep or heart rate) placed in the R.id.fragment container. The day
 * comes from the "date" argument or the base class calendar. Each update() recolors the date label
 * and calls filterTabs, which queries session data for that day and enables or dims the sleep and
 * heart-rate tabs. Switching tabs builds a new child, makes it the base class's period listener
 * and reruns update(); onResume does the same for the checked button.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.Models.Session.Type;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.IPeriodDateListener;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.activity.HomeActivity;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalbefen.bledevice.GncUtils;
import com.zalbefen.bledevice.GncUtils.DeviceSet;
import com.zalbefen.bledevice.GncUtils.GncDeviceType;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryDailyFragment extends DatePickerFragmentBase {

	private RadioGroup tabsGroup;
	private int currentTabId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.history_daily_fragment_layout,
				null, false);

		initDateControls(view);

		tabsGroup = ((RadioGroup) view.findViewById(R.id.tabsPabel));

		currentTabId = tabsGroup.getCheckedRadioButtonId();

		tabsGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						onTabbarItemClick(checkedId);

					}
				});
		// Precondition: the fragment must be created with an arguments bundle, because
		// getArguments() is used without a null check. When the bundle carries a "date", the
		// calendar jumps to that day and the base class is switched to day mode.
		if (getArguments().containsKey("date")) {
			Date date = (Date) getArguments().get("date");
			calendar.setTime(date);
			onDateModeChanged(DateMode.Day);
		}

		// The calendar button leaves this screen through the activity's Back handling instead of
		// opening a picker here.
		view.findViewById(R.id.btnCalendar).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().onBackPressed();
					}
				});
		return view;
	}
	
	/**
	 * Tab children are addressed by index in the radio group, 1 for sleep and 2 for heart rate, so
	 * the layout's button order must match. A dimmed tab gets 40% alpha and is disabled; an
	 * enabled one gets full alpha.
	 */
	private void filterTabs() {

		long sleepValue = 0;
		Calendar startDate = Converter.getBeginOfDay(calendar);
		Calendar endDate = Converter.getEndOfDay(calendar);
		boolean bHasHRSessions = false;
		
		GncDeviceType deviceType = GncUtils.getConnectedPedometerType(getActivity());
		DeviceSet deviceSet = GncUtils.getSupportedDeviceSet(getActivity());
		
		// A failed sleep query is only logged and leaves sleepValue at 0, which disables the sleep
		// tab below.
		try {
			
			SessionDAO sessionDAO = DatabaseSingleton.getDAO(Session.class);
			// Gnc devices sum sleep over the start-to-end span, while ZalbeFen devices look it up
			// by start date alone; any other device set leaves sleepValue at 0.
			switch (deviceSet) {
			case Gnc: 
				sleepValue = sessionDAO.getDurationSleepInPeriodMillis(getActivity(), startDate,
						endDate);
				break;
			case ZalbeFen:
				sleepValue = sessionDAO.getSleepDurationForDateInMillis(getActivity(),
						startDate);
				break;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// && binds tighter than ||, so this reads as (ZalbeFen set with a ZalbeFen2600) or (Gnc
		// set with anything but a ZENCRO). These devices get no sleep tab even if sleep data
		// exists.
		if (deviceSet == DeviceSet.ZalbeFen && deviceType == GncDeviceType.ZalbeFen2600
				|| deviceSet == DeviceSet.Gnc && deviceType != GncDeviceType.ZENCRO) {
			tabsGroup.getChildAt(1).setEnabled(false);
			tabsGroup.getChildAt(1).setAlpha(0.4f);
		} else if (sleepValue == 0) {
			tabsGroup.getChildAt(1).setEnabled(false);
			tabsGroup.getChildAt(1).setAlpha(0.4f);
		} else {
			tabsGroup.getChildAt(1).setEnabled(true);
			tabsGroup.getChildAt(1).setAlpha(1);
		}
		
		// The two calendars bound the same day, and BETWEEN is inclusive, so an HRM session
		// starting exactly at either bound still enables the heart-rate tab. A query or reflection
		// failure leaves bHasHRSessions false and disables it.
		if (startDate != null && endDate != null) {

			try {
				SessionDAO dao = DatabaseSingleton.getManager().getDAO(Session.class);
				QueryBuilder<Session, Integer> qb = dao.queryBuilder();
				Where<Session, Integer> where = qb.where();
				List<Session> sessions = where.and(
						where.between("startTimeMillis", startDate.getTimeInMillis(), endDate.getTimeInMillis()),
						where.eq("type", Type.HRM)).query();
				if (sessions != null && sessions.size() > 0) {
					bHasHRSessions = true;
				} else {
					bHasHRSessions = false;
				}
				
				
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

			if (!bHasHRSessions) {
				tabsGroup.getChildAt(2).setEnabled(false);
				tabsGroup.getChildAt(2).setAlpha(0.4f);
			} else {
				tabsGroup.getChildAt(2).setEnabled(true);
				tabsGroup.getChildAt(2).setAlpha(1);
			}
		}

	}
		
	/**
	 * Runs the base refresh first, then colors today's date differently from other days and
	 * re-filters the tabs, so tab availability always follows the day being shown.
	 */
	@Override
	protected void update() {
		super.update();
		currentDateTextView.setTextColor(isToday(calendar) ? Color
				.parseColor("#23e8ff") : Color.WHITE);
		filterTabs();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume shows the child of the checked radio button, also when Back restored it.
		onTabbarItemClick(tabsGroup.getCheckedRadioButtonId());
		// The host must be HomeActivity or the cast throws; its tab widget is set to index 2 on
		// every resume.
		HomeActivity ha = (HomeActivity) getActivity();
		ha.mTabHost.getTabWidget().setCurrentTab(2);	
		
		filterTabs();
		
	}

	/**
	 * Each call builds a fresh child, so child state is not kept across tab changes. The child
	 * must implement IPeriodDateListener or the cast throws. An id outside the switch leaves next
	 * null: the listener becomes null, startFragment does nothing and the old child stays on
	 * screen.
	 */
	public void onTabbarItemClick(int resId) {
		Fragment next = null;
		switch (resId) {
		case R.id.dailyActivity:
			next = new HistoryDailyActivityFragment();
			break;
		case R.id.SleepActivity:
			next = new HistorySleepActivityFragment();
			break;
		case R.id.heartRateActivity:
			next = new HistoryHeartRateFragment();
			break;
		}
		this.currentFragmentPeriodListener = (IPeriodDateListener) next;
		startFragment(getFragmentManager(), next, R.id.fragment);
		update();

	}

	/**
	 * The replace is not added to the back stack, so Back does not step through tab changes.
	 */
	public void startFragment(FragmentManager fragmentManager,
			Fragment fragment, int id) {
		if (fragment != null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(id, fragment).commit();
		}
	}

}
