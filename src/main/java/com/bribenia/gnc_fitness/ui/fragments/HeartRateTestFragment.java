/*
 * Shows one stored heart-rate session as its date and start time, total duration, average and
 * maximum rate, calories, time in each heart-rate zone, and a line chart of rate over time. The
 * session must be passed in with setSession before the view is created; without one, the labels
 * keep their layout text and the chart is empty. Zone times come from counting the samples of each
 * type and formatting that count through getTimeStringFromSeconds, which uses pad and fill to
 * zero-pad each field.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.Models.HRM;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.MyChartFactory;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

public class HeartRateTestFragment extends Fragment {

    static SimpleDateFormat dateFormatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
    static SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());

    GraphicalView chart;
    XYMultipleSeriesDataset dataSet;
    XYSeries series;
    SessionDAO sessionDAO;

    Session session;

	public HeartRateTestFragment() {
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		try {
			sessionDAO = DatabaseSingleton.getDAO(Session.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		View view = inflater.inflate(R.layout.heart_rate_test, null, false);
		if(session != null) {
			TextView title = (TextView)view.findViewById(R.id.title);
			TextView time = (TextView)view.findViewById(R.id.time);
			TextView sessionTime = (TextView)view.findViewById(R.id.session_time);
			TextView hrmAverage = (TextView)view.findViewById(R.id.average);
			TextView hrmMax = (TextView)view.findViewById(R.id.max);
			TextView hrmCalories = (TextView)view.findViewById(R.id.calories);
            TextView warmup = (TextView)view.findViewById(R.id.warm_up);
            TextView aerobic = (TextView)view.findViewById(R.id.aerobic);
            TextView weightloss = (TextView)view.findViewById(R.id.weightloss);
            TextView athletic = (TextView)view.findViewById(R.id.athletic);
            // Each zone's sample count is shown as a number of seconds, so 125 Warmup samples read
            // 00:02:05.
            warmup.setText(getHRMTimeInSec(HeartRateMeasureFragment.HeartRateType.Warmup.toString()));
            weightloss.setText(getHRMTimeInSec(HeartRateMeasureFragment.HeartRateType.Weightloss.toString()));
            aerobic.setText(getHRMTimeInSec(HeartRateMeasureFragment.HeartRateType.Aerobic.toString()));
            athletic.setText(getHRMTimeInSec(HeartRateMeasureFragment.HeartRateType.Athletic.toString()));
            title.setText(dateFormatter.format(new Date(session.getStartTimeMillis())));
			time.setText(timeFormatter.format(new Date(session.getStartTimeMillis())));
			// Duration is end minus start in whole seconds, with any fraction truncated.
			sessionTime.setText(String.format(getString(R.string.format_total_time),
					getTimeStringFromSeconds((int)((session.getEndTimeMillis() - session.getStartTimeMillis()) / 1000))));
			hrmAverage.setText(String.valueOf(session.getAverageHeartRate()) + " bpm");
			hrmMax.setText(String.valueOf(session.getMaxHeartRate()) + " bpm");
			// Shows up to two decimals with trailing zeros dropped: 12.5 shows as "12.5".
			hrmCalories.setText(new DecimalFormat("#.##").format(session.getCalories()));
		}

		fillChart(view);

		return view;
	}
	
	private void fillChart(View view){
		dataSet = new XYMultipleSeriesDataset();
		
		if(session != null){
			series = new XYSeries(getClass().getSimpleName());
			long startTime = session.getStartTimeMillis();
			long time;
			for (Iterator<HRM> iterator = session.getHeartRates().iterator(); iterator.hasNext(); ) {
				HRM hrm = iterator.next();
				// X is seconds since the session start and Y the rate, so a sample 90500 ms after
				// the start plots at x = 90.
				time = (hrm.getDate() - startTime) / 1000;
				series.add(time, hrm.getHeartRate());
			}
			dataSet.addSeries(series);
		}

		// The chart is added even with an empty dataset, so the container always holds a chart
		// view.
		ViewGroup chartContainer = (ViewGroup) view.findViewById(R.id.chart);
		chart = ChartFactory.getLineChartView(getActivity(), dataSet, MyChartFactory.getLineXyMultipleSeriesRenderer());
		chartContainer.addView(chart);
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	/**
	 * Requires a non-null session; types are matched ignoring case.
	 */
	public int getTimeByType(String type){
		int count =0;
		for (Iterator<HRM> iterator = session.getHeartRates().iterator(); iterator.hasNext(); ) {
			HRM hrm = iterator.next();
			if(hrm.getType().equalsIgnoreCase(type)){
				count+=1;
			}
		}
		return count;
	}

	/**
	 * Counts every sample regardless of type; also requires a non-null session.
	 */
	public int getAllTime(){
		int count = 0;
		for (Iterator<HRM> iterator = session.getHeartRates().iterator(); iterator.hasNext(); ) {
			HRM hrm = iterator.next();
			count++;
		}
		return count ;
	}

    private String getHRMTimeInSec(String type){
		int sec = this.getTimeByType(type);
        return getTimeStringFromSeconds(sec);
	}

    /**
     * Hours wrap at 24: 3725 gives 01:02:05 and 90000 gives 01:00:00.
     */
    private String getTimeStringFromSeconds(int time){
        int seconds=time%60;
        int minutes=((time/60)%60);
        int hour=((time/3600)%24);

		String s = String.valueOf(seconds);
		String m = String.valueOf(minutes);
		String h = String.valueOf(hour);

		h = pad(h,2,"0");
		m = pad(m,2,"0");
		s = pad(s, 2, "0");
        return (h + ":" + m + ":" + s);
    }

	/**
	 * Appends whole copies of with until length is reached, so a multi-character with can
	 * overshoot it.
	 */
	public String fill(int length, String with) {
		StringBuilder sb = new StringBuilder(length);
		while (sb.length() < length) {
			sb.append(with);
		}
		return sb.toString();
	}

	public String pad(String s, int length) {
		return pad(s, length, " ");
	}

	public String pad(String s, int length, String pad) {
		StringBuilder res = new StringBuilder(length);
		// Pads on the left: "5" padded to length 2 with "0" gives "05", and strings already that
		// long come back unchanged.
		res.append(fill(Math.max(0, (length - s.length())), pad));
		res.append(s);
		return res.toString();
	}
}
