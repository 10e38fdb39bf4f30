/*
 * Lists the heart-rate (HRM) sessions that start within a date period, one row per session showing
 * its start time. The period defaults to today when the view is created and is replaced by
 * onPeriodChange from the date picker, which reloads the list once the fragment is attached.
 * Tapping a row opens HeartRateTestFragment for that session in the tab content, on the back
 * stack. Only day mode is supported.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.Models.Session.Type;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.IPeriodDateListener;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase.DateMode;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryHeartRateFragment extends ListFragment implements
		IPeriodDateListener {

	/**
	 * Null until onPeriodChange sets them or onCreateView fills in today; the defaults never
	 * overwrite a period already delivered before the view was built.
	 */
	Calendar startDate = null;
	Calendar endDate = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (startDate == null) {
			startDate = Converter.getBeginOfDay(Calendar.getInstance());
		}

		if (endDate == null) {
			endDate = Converter.getEndOfDay(Calendar.getInstance());
		}

		// ListFragment needs this layout to contain a ListView with id android.R.id.list, because
		// getListView() is called on it below.
		return inflater.inflate(R.layout.heart_rate_activity_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list loads only once the activity exists, since the adapter needs getActivity() as
		// its context.
		updateList();

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				showChart((Session) parent.getAdapter().getItem(pos));
			}

		});
	}

	public void showChart(Session session) {
		HeartRateTestFragment fragment = new HeartRateTestFragment();
		fragment.setSession(session);
		// Replaces the whole tab content, not this fragment's own container; Back returns to the day.
		startFragment(getFragmentManager(), fragment, android.R.id.tabcontent);
	}

	public void startFragment(FragmentManager fragmentManager,
			Fragment fragment, int id) {
		if (fragment != null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(id, fragment).addToBackStack(null).commit();
		}
	}

	@Override
	public void onPeriodChange(Calendar startDate, Calendar endDate,
			DateMode dateMode) {
		this.startDate = startDate;
		this.endDate = endDate;
		// Before attachment, getActivity() is null, so only the dates are stored and
		// onActivityCreated loads the list later.
		if (getActivity() != null) {
			updateList();
		}
	}

	/**
	 * Queries sessions of type HRM whose startTimeMillis lies between the two calendars' millis,
	 * bounds included, and installs a new adapter on every call. Query and reflection failures are
	 * only logged and leave the current adapter in place.
	 */
	private void updateList() {

		try {
			if (startDate != null && endDate != null) {
				SessionDAO dao = DatabaseSingleton.getManager()
						.getDAO(Session.class);
				QueryBuilder<Session, Integer> qb = dao.queryBuilder();
				Where<Session, Integer> where = qb.where();
				List<Session> sessions = where
						.and(where.between("startTimeMillis", startDate
								.getTimeInMillis(), endDate.getTimeInMillis()),
								where.eq("type", Type.HRM)).query();
				// A null result keeps the previous list, while an empty list replaces it with an
				// empty adapter.
				if (sessions != null) {
					setListAdapter(new HeartRateSessionAdapter(getActivity(),
							sessions));
				}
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

	}

	@Override
	public boolean supportsMode(DateMode mode) {
		return mode == DateMode.Day;
	}

	@Override
	public DateMode getFirstSupportedMode() {
		return DateMode.Day;
	}

	/**
	 * Resource ids are passed to ArrayAdapter as 0 because getView inflates
	 * list_item_heart_rate_session itself instead of letting the base class do it.
	 */
	class HeartRateSessionAdapter extends ArrayAdapter<Session> {

		public HeartRateSessionAdapter(Context context, List<Session> sessions) {
			super(context, 0, 0, sessions);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows skip inflation, but the title is rewritten on every call so a reused
			// row never shows a stale time.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.list_item_heart_rate_session, null);
			}

			TextView title = (TextView) convertView.findViewById(R.id.title);

			Session s = getItem(position);
			if (title != null) {
				// Only the time of day is shown, in the default locale's time style, since the
				// list covers a single day.
				title.setText(SimpleDateFormat.getTimeInstance().format(
						new Date(s.getStartTimeMillis())));
			}

			return convertView;
		}

	}

}
