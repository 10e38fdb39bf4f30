/*
 * Home tab with three buttons that open the daily activity, heart-rate measurement or sleep
 * screens in the tab content, each pushed on the back stack under its class's simple name. On each
 * resume it marks tab 0 in the host HomeActivity and enables or dims the buttons from stored
 * preferences. Those checks use a paired pedometer UUID, a heart-rate sensor UUID, and the stored
 * device type together with the supported device set. Creating the view also runs testCalculation,
 * which only prints a sample distance and calorie computation to standard output.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.activity.HomeActivity;
import com.zalbefen.bledevice.GncUtils;
import com.zalbefen.bledevice.GncUtils.DeviceSet;
import com.zalbefen.bledevice.GncUtils.GncDeviceType;

public class HomeTabFragment extends Fragment implements  View.OnClickListener {


	private Button dailyActivityButton;
	private Button heartRateButton;
	private Button sleepActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// retrieve the main view
		View mainView = inflater.inflate(R.layout.fragment_home_layout, container, false);
		
		// retrieve main view items
		dailyActivityButton = (Button) mainView.findViewById(R.id.dailyActivityButton);
		dailyActivityButton.setOnClickListener(this);
		
		heartRateButton = (Button) mainView.findViewById(R.id.heartRateButton);
		heartRateButton.setOnClickListener(this);
		
		sleepActivity = (Button) mainView.findViewById(R.id.sleepActivityButton);
		sleepActivity.setOnClickListener(this);
		
		testCalculation();
		
		return mainView;
	}
	
	/**
	 * Worked example with stride 70 and weight 80: 290 × 70 = 20300 cm = 203 m = 0.203 km;
	 * calories = (80 × 290) × 0.7 × 0.78 / 1000 = 12.6672, then cut to 12.6.
	 */
	void testCalculation(){
		
		// get personal info from preferences
		int stride = AccessPreferences.get(getActivity(), "stride_length", 0f).intValue();
		double weight = AccessPreferences.get(getActivity(), "weight", 0f);
		
		// Testing
		
		int steps = 290;
		
		// calculate distance
		int distance_cm = stride * steps;
		double distance_m = distance_cm / 100.0;
		double distance_km = distance_m / 1000.0;
		double distance_mi = distance_km / Converter.KM_PER_MILE;
		
		double calories = ((int) weight * steps) * (stride/100.0) * 0.78 / 1000.0;
		
		System.out.println("----------------------------------\nTest calculation:");
		System.out.println("Steps: " + steps);
		System.out.println("Stride: " + stride);
		System.out.println("Weight: " + weight);
		System.out.println("Weight (int): " + (int)weight);
		System.out.println("Distance in cm: " + distance_cm);
		System.out.println("Distance in m: " + distance_m);
		System.out.println("Distance in km: " + distance_km);
		System.out.println("Distance in mi: " + distance_mi);
		System.out.println("Calories: " + calories);
		
		// truncate calories to one decimal place
		calories = cutAllNoNeededDigits((float) calories, "Calories");
		
		System.out.println("Cutted calories: " + calories);
		
		
	}
	
	/**
	 * Truncates toward zero instead of rounding, keeping one decimal for "Calories" and two for
	 * any other type. For example, 2.789 of another type becomes 278.9, then int 278, then 2.78,
	 * and -1.57 calories becomes -1.5. A product beyond int range clamps to Integer.MAX_VALUE or
	 * MIN_VALUE before dividing.
	 */
	protected double cutAllNoNeededDigits(double updateValue, String type) {
		// to not show 25.1000003 calories
		int mul = (type.equals("Calories")) ? 10 : 100;
		int tmpVal = (int) (updateValue * mul);
		updateValue = (double) tmpVal / mul;
		return updateValue;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The host must be HomeActivity or the cast throws.
		HomeActivity ha = (HomeActivity) getActivity();
		ha.mTabHost.getTabWidget().setCurrentTab(0);

		updateButtons();
		
	}

	private void updateButtons() {
		GncDeviceType deviceType;
		String deviceTypeString = AccessPreferences.get(getActivity(), "device.type", null);
		if(deviceTypeString != null){
			// valueOf throws IllegalArgumentException if the stored string is not exactly the name
			// of a GncDeviceType constant.
			deviceType = GncDeviceType.valueOf(deviceTypeString);			
		}else{
			deviceType = GncDeviceType.UNKNOWN;
		}
		String pedometerUUID = AccessPreferences.get(getActivity(), "bracelet.uuid", null);
		String sensorHeartRateUUID = AccessPreferences.get(getActivity(), "device.heart_rate.uuid", null);
		
		// Each button is usable only once its matching UUID has been stored; an absent key returns
		// the null default and dims the button.
		dailyActivityButton.setEnabled(pedometerUUID != null);
		dailyActivityButton.setAlpha(pedometerUUID != null ? 1 : 0.4f);
		
		heartRateButton.setEnabled(sensorHeartRateUUID != null);
		heartRateButton.setAlpha(sensorHeartRateUUID != null ? 1 : 0.4f);
		
		DeviceSet connectedDeviceSet = GncUtils.getSupportedDeviceSet(getActivity());
		// Sleep is available only for a ZENCRO on the Gnc set or a ZalbeFen5200 on the ZalbeFen
		// set; other device sets leave it enabled.
		boolean bUnableSleepTab = (deviceType != GncDeviceType.ZENCRO && connectedDeviceSet == DeviceSet.Gnc) 
				|| (deviceType != GncDeviceType.ZalbeFen5200 && connectedDeviceSet == DeviceSet.ZalbeFen);
		sleepActivity.setEnabled(!bUnableSleepTab);
		sleepActivity.setAlpha(bUnableSleepTab ? 0.4f : 1 );
		
	}

	/**
	 * Daily and sleep both open DailyFragment with a preselected tab id. The sleep case commits
	 * its own transaction and returns, with the same effect as the shared call at the end. Any
	 * other id does nothing.
	 */
	@Override
	public void onClick(View v) {

		Fragment next = null;
		switch (v.getId()) {
		case R.id.heartRateButton:
			next = new  HeartRateMeasureFragment();
			break;
		case R.id.dailyActivityButton:
			next = new  DailyFragment();
			((DailyFragment) next).setSelectedTabId(R.id.dailyActivity);
			break;
		case R.id.sleepActivityButton:
			next = new DailyFragment();
			((DailyFragment) next).setSelectedTabId( R.id.SleepActivity);
			startFragment(getFragmentManager(), next, android.R.id.tabcontent);
			return;
		default:
			return;
		}
		startFragment(getFragmentManager(), next, android.R.id.tabcontent);
	}
    
	/**
	 * Naming the back-stack entry after the fragment's simple class name lets Back return to this
	 * home tab.
	 */
	public void startFragment(FragmentManager fragmentManager,Fragment fragment,int id){
		if(fragment != null){
			fragmentManager.beginTransaction().replace(id, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
		}
	}

}
