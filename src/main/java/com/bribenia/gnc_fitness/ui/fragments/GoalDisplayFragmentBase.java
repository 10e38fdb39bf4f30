/*
 * Shows one day's steps, distance, calories, sleep and an overall activity level against that
 * day's goals, as text and progress bars in the daily_activity layout. onResume and onPeriodChange
 * both run showGoalProgress. It loads the goals with loadDailyGoal, then feeds the day's figures
 * into the set* methods. Each setter formats its text and calls displayValue or
 * displayFormattedValue to turn current and goal into a percentage. The viewed day is held in
 * startDate and endDate, and every setter reads the goal fields, so goals must be loaded before
 * any setter runs.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.isporthk.pedometer.ble.BleController;
import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.GoalDAO;
import com.bribenia.gnc_fitness.database.DAO.Models.Goals;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.IPeriodDateListener;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.CaloriesProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.DistanceProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.SleepTimeProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.StepsProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.UnitMeasureProvider;
import com.zalbefen.bledevice.GncMainBleService;
import com.zalbefen.bledevice.GncUtils;

import java.sql.SQLException;
import java.util.Calendar;

public abstract class GoalDisplayFragmentBase extends SessionRecordingFragment implements IPeriodDateListener {
	
	protected double currentCalories;
	protected long currentSleepTimeMins;
	protected long currentSteps;
	/**
	 * Minutes when taken from SleepTimeProvider; for past days loadDailyGoal copies the stored
	 * Goals value in unchanged.
	 */
	protected long goalSleepTimeMins;
	protected UnitMeasureProvider unitMeasureProvider;

	private ProgressBar progressActivityLevel;
	private ProgressBar progressCalories;
	private ProgressBar progressDistance;
	protected ProgressBar progressSleepTime;
	private ProgressBar progressSteps;
	private TextView tvCurrentActivityLevel;
	private TextView tvCurrentCalories;
	private TextView tvCurrentDistance;
	protected TextView tvCurrentSleepTime;
	private TextView tvCurrentSteps;
	private TextView tvGoalCalories;
	private TextView tvGoalDistance;
	protected TextView tvGoalSleepTime;
	private TextView tvGoalSteps;
	private int goalCalories;
	/**
	 * In kilometres: setDistance converts it with milesFromKm for US units and shows it as is
	 * otherwise.
	 */
	private float goalDistance;
	private int goalSteps;
	/**
	 * "US" selects miles and any other value kilometres; it is reloaded from unitMeasureProvider
	 * on every resume, so the first reset in initControls uses this default.
	 */
	private String unit = "US";
	
	SessionDAO sessionDao;
	
	/**
	 * Distance suffix, rewritten by every setDistance call and appended to both distance format
	 * strings.
	 */
	String unit_output = "mi.";
	
	public GoalDisplayFragmentBase() {
		try {
			// If this fails the DAO stays null, and the period queries in showGoalProgress then
			// throw a NullPointerException, which that method catches.
			sessionDao = DatabaseSingleton.getDAO(Session.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.daily_activity, null);
		// Created before initControls, though the reset there still uses the default unit;
		// onResume loads the saved one.
		unitMeasureProvider = new UnitMeasureProvider(getActivity());
		initControls(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The unit must be loaded before showGoalProgress, since setDistance reads it.
		unit = unitMeasureProvider.load();
		showGoalProgress();
	}
	
	/**
	 * The default period runs from the start to the end of today; onPeriodChange replaces it.
	 */
	Calendar startDate = Converter.getBeginOfDay(Calendar.getInstance());
	Calendar endDate = Converter.getEndOfDay(Calendar.getInstance());
	
	protected void loadDailyGoal(){
		
		// Only the day starts are compared, so any time within today picks the current preference
		// goals, while any other day queries getGoalsForDay with that day's startDate.
		if(Converter.getBeginOfDay(startDate).getTimeInMillis() == Converter.getBeginOfDay(Calendar.getInstance()).getTimeInMillis()){
			goalCalories = new CaloriesProvider(getActivity()).load();
	    	goalDistance = new DistanceProvider(getActivity()).load();
	    	goalSleepTimeMins = new SleepTimeProvider(getActivity()).load() / 1000 / 60;
	    	goalSteps = new StepsProvider(getActivity()).load();
	    } else {
	    	try {
				GoalDAO goalsDao = DatabaseSingleton.getDAO(Goals.class);
				Goals goals = goalsDao.getGoalsForDay(getActivity(), startDate);
				goalCalories = goals.getCalories();
				goalDistance = goals.getDistance();
				goalSleepTimeMins = goals.getSleepTime();
				goalSteps = goals.getSteps();
			} catch (SQLException e) {
				e.printStackTrace();
			}
	    }
	}
	
	/**
	 * The percent is current * 100 / goal truncated to int, with negatives clamped to 0 and values
	 * above 100 left as they are. For example, 2500 steps against a goal of 10000 gives 25, and
	 * the goal text gets 25 plus the goal passed as an int through numberWithSuffix. Null views
	 * are skipped, so callers can update only the bar or only the text.
	 */
	protected <T extends Number> void displayValue(TextView currentValueTextView, TextView goalValueTextView, String currentValueFormatString, 
			String goalValueFormatString, ProgressBar progressBar, T currentValue, T goalValue){
		
		if(currentValueTextView != null)
			currentValueTextView.setText(String.format(currentValueFormatString, currentValue));
		
		int progress = (int)(currentValue.floatValue() * 100.0 / goalValue.floatValue());
    	progress = getValidPercent(progress);
    	
    	if(progressBar != null)
    		progressBar.setProgress(progress);
    	
    	if(goalValueTextView != null)
    		goalValueTextView.setText(String.format(goalValueFormatString, 
    				progress, GncUtils.numberWithSuffix(goalValue.intValue())));
	}
	/**
	 * Works like displayValue, but the goal text uses doubleWithSuffix so fractional goals such as
	 * distances keep their decimals.
	 */
	protected void displayFormattedValue(TextView currentValueTextView, TextView goalValueTextView, String currentValueFormatString, 
			String goalValueFormatString, ProgressBar progressBar, Double currentValue, Double goalValue){
		
		if(currentValueTextView != null)
			currentValueTextView.setText(String.format(currentValueFormatString, currentValue));
		
		int progress = (int)(currentValue.floatValue() * 100.0 / goalValue.floatValue());
    	progress = getValidPercent(progress);
    	
    	if(progressBar != null)
    		progressBar.setProgress(progress);
    	
    	if(goalValueTextView != null)
    		goalValueTextView.setText(String.format(goalValueFormatString, 
    				progress, GncUtils.doubleWithSuffix(goalValue.doubleValue())));
	}
	
	protected void setActivityLevel(int value){
		// The goal is fixed at 100, so the percent equals the value; there is no goal text.
		displayValue(tvCurrentActivityLevel, null, "%s%%", null, 
				progressActivityLevel, value, 100);
	}
	
	protected void setSteps(long value){
		currentSteps = value;
		// The value itself is the format string, so the current text is just the step count.
		displayValue(tvCurrentSteps, tvGoalSteps, String.valueOf(value), "%s%% of goal(%s)", 
				progressSteps, value, goalSteps);
	}
	
	protected void setCalories(double value) {

		System.out.println("Calories before cut: "+value);

		// Truncates to one decimal: 123.46 becomes 123.4.
		double cuttedCalories = cutAllNoNeededDigits(value,"Calories");

		currentCalories = cuttedCalories;

		System.out.println("Calories: "+cuttedCalories);
		System.out.println("currentCalories: "+currentCalories);

		displayValue(tvCurrentCalories, tvGoalCalories, "%1.1f ", "%s%% of goal(%s)", progressCalories, 
				cuttedCalories, goalCalories);
	}
	
	protected void setDistance(float value) {
		double goalDistanceOutput;
		float recalculation;

		// The value arrives in metres; for US it is divided by 1000 and by KM_PER_MILE to get
		// miles, otherwise by 1000 to get kilometres, and then truncated to two decimals.
		if (unit.equalsIgnoreCase("US")) {
			unit_output = "mi.";
			recalculation = (float)cutAllNoNeededDigits(((float)(value/ 1000f / Converter.KM_PER_MILE)),"Distance");  //converting meters to miles
			goalDistanceOutput = Converter.milesFromKm(goalDistance);
		} else {
			unit_output = "km";
			recalculation = (float)cutAllNoNeededDigits((value/1000f),"Distance");  //converting meters to km
			goalDistanceOutput = goalDistance;
		}

		displayFormattedValue(tvCurrentDistance, tvGoalDistance, "%1.2f " + unit_output, "%s%% of goal(%s " + unit_output + ")", progressDistance,
				(double)recalculation, goalDistanceOutput );

	}

	/**
	 * Truncates toward zero rather than rounding: one decimal for "Calories", two for any other
	 * type. For example, 2.379 as Distance gives (int)237.9 = 237, so 2.37, and -1.27 as Calories
	 * gives -12, so -1.2.
	 */
	protected double cutAllNoNeededDigits ( double value,String type){
		int coefficient;
		if (type.equals("Calories")) {
			coefficient = 10;
		} else {
			coefficient = 100;
		}
		int rounded = (int) (coefficient * value);
		return (double) rounded / coefficient;
	}

	protected void setSleepTime(long value){
		// Converts milliseconds to whole minutes: 27,000,000 ms gives 450 min, shown as "7h 30m".
		currentSleepTimeMins = value / 1000 / 60;
		int goalMin = (int) goalSleepTimeMins;
		// Uses long integer division, so 450 of 480 min gives 93; a zero goal gives 0 instead of
		// dividing.
		float sleepPercent = (goalSleepTimeMins == 0 ? 0 : (currentSleepTimeMins * 100 / goalSleepTimeMins));
		if(tvCurrentSleepTime != null)
			tvCurrentSleepTime.setText(String.format("%sh %sm", currentSleepTimeMins / 60, currentSleepTimeMins % 60));
		
		if(tvGoalSleepTime != null)
			tvGoalSleepTime.setText(String.format("%s%% of goal(%sh %sm)", 
	    			getValidPercent((int) sleepPercent), goalMin / 60, goalMin % 60));
		
		// Only the sleep bar is updated here, since both texts were set above.
		displayValue(null, null, null, null, 
				progressSleepTime, currentSleepTimeMins, goalSleepTimeMins);
	}
	
	protected void resetAllValues(){
		setActivityLevel(0);
		setSteps(0);
		setCalories(0);
		setDistance(0);
		setSleepTime(0);
	}
	
	protected void showGoalProgress(){
		// Goals come first, because each setter below divides by them.
		loadDailyGoal();

		
		try {
			int strideInCm = AccessPreferences.get(getActivity(), "stride_length", 0F).intValue();
			GncUtils.GncDeviceType deviceType = GncMainBleService.getConnectedPedometerType(getActivity());
			boolean isToday = Converter.getBeginOfDay(startDate).getTimeInMillis() == Converter.getBeginOfDay(Calendar.getInstance()).getTimeInMillis();
			// Live device stats are used only for a connected MILLION_PEDOMETER while today is
			// shown; any other case, or a null result, falls back to sessions stored in the
			// database.
			Goals todayStats = (deviceType == GncUtils.GncDeviceType.MILLION_PEDOMETER && isToday) ?
					BleController.getMillionTodayStats(getActivity()) : null;
			if(todayStats != null) {
				setSteps(todayStats.getSteps().intValue());
				setDistance(todayStats.getDistance());
				setCalories(todayStats.getCalories().intValue());
			}
			else {
				long stepsInPeriod = sessionDao.getStepsInPeriod(startDate, endDate);
				setSteps(stepsInPeriod);
				// Stride in cm times steps over 100 gives metres: a 75 cm stride and 4000 steps
				// give 3000 m, which setDistance then converts.
				long distanceInPeriod = (long) ((double) strideInCm * stepsInPeriod / 100.0);
				setDistance(distanceInPeriod);
				// Weight is only logged here; calories come from the DAO.
				double weight = AccessPreferences.get(getActivity(), "weight", 0F);
				double caloriesFromPeriod = sessionDao.getCaloriesFromPeriod(getActivity(), Session.Type.Steps, 
						startDate, endDate);
				setCalories(caloriesFromPeriod);
				Log.d("", "-------------------------------");
				Log.d("", String.format("Stats for period : %s - %s", startDate.getTime().toString(), endDate.getTime().toString()));
				Log.d("", String.format("Device type      : %s", deviceType.toString()));
				Log.d("", String.format("Stride in cm     : %d", strideInCm));
				Log.d("", String.format("Steps            : %d", stepsInPeriod));
				Log.d("", String.format("Distance         : %d", distanceInPeriod));
				Log.d("", String.format("Weight           : %1.2f", weight));
				Log.d("", String.format("Calories         : %1.2f", caloriesFromPeriod));
				Log.d("", "-------------------------------");
			}
			// Sleep is always read from stored sessions, even when device stats were used.
			long durationSleepInPeriodMillis = sessionDao.getDurationSleepInPeriodMillis(getActivity(), startDate, endDate);
			setSleepTime(durationSleepInPeriodMillis);
			Log.d("", String.format("Sleep time (ms)      : %d", durationSleepInPeriodMillis));
			// Must run after the three setters, since it averages the progress they set: 50, 30
			// and 40 give 120 / 3 = 40.
			if (progressCalories != null && progressDistance != null && progressSteps != null) {
				int activity_level_percent = progressCalories.getProgress() + progressDistance.getProgress() + progressSteps.getProgress();
				setActivityLevel(activity_level_percent / 3);
				Log.d("", String.format("Activity level   : %d", activity_level_percent / 3));
			}
		} catch (SQLException e) {
			Toast.makeText(getActivity(), "Database error", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
	}
	
	protected void initControls(View view){
		progressActivityLevel = (ProgressBar) view.findViewById(R.id.activityLevelProgress);
		progressCalories = (ProgressBar) view.findViewById(R.id.caloriesProgress);
		progressDistance = (ProgressBar) view.findViewById(R.id.distanceProgress);
		progressSleepTime = (ProgressBar) view.findViewById(R.id.sleep_progress_bar);
		progressSteps = (ProgressBar) view.findViewById(R.id.stepsProgress);
		
		tvCurrentActivityLevel = (TextView) view.findViewById(R.id.activityLevelValue);
		tvCurrentCalories = (TextView) view.findViewById(R.id.caloriesValue);
		tvGoalCalories = (TextView) view.findViewById(R.id.caloriesPercentOfGoal);
		tvCurrentDistance = (TextView) view.findViewById(R.id.distanceValue);
		tvGoalDistance = (TextView) view.findViewById(R.id.distancePercentOfValue);
		tvCurrentSleepTime = (TextView) view.findViewById(R.id.sleepTimeValue);
		tvGoalSleepTime = (TextView) view.findViewById(R.id.sleepTimePercentOfGoal);
		tvCurrentSteps = (TextView) view.findViewById(R.id.stepsValue);
		tvGoalSteps = (TextView) view.findViewById(R.id.stepsPercentOfGoal);
		
		// Fills every view with zeros so nothing shows blank until onResume loads real data; views
		// missing from the layout stay null, and the setters check for that.
		resetAllValues();
	}
	
	@Override
	public void onPeriodChange(Calendar begin, Calendar end, DatePickerFragmentBase.DateMode dateMode) {
		startDate = begin;
		endDate = end;
		// The period is stored even when the fragment is detached and is then shown on the next
		// onResume; the guard avoids calling getActivity while detached.
		if (isAdded())
			showGoalProgress();
	}

	@Override
	public boolean supportsMode(DatePickerFragmentBase.DateMode dateMode) {
		// Only single days are supported, matching the day comparison in loadDailyGoal.
		return dateMode == DatePickerFragmentBase.DateMode.Day;
	}

	@Override
	public DatePickerFragmentBase.DateMode getFirstSupportedMode() {
		return DatePickerFragmentBase.DateMode.Day;
	}
	
	private int getValidPercent(int progress){
		return (progress < 0 ? 0 : progress);
	}
}
