/*
 * Starts the Mmdk library with the app's key pair when the process starts, then asks the workout
 * manager to refresh its activity list if the stored copy is not current.
 */
package com.bribenia.gnc_fitness.MyFitnessExtension;

import android.app.Application;

import com.mapmyfitness.mmdk.Mmdk;
import com.mapmyfitness.mmdk.data.DataState;
import com.mapmyfitness.mmdk.workout.MmdkWorkoutManager;

public class DemoApplication extends Application
{
	
	public static final String APP_CONSUMER = "YOUR_CONSUMER_KEY";
	public static final String APP_SECRET = "YOUR_APP_SECRET";

	@Override
	public void onCreate()
	{
		// Has to come first, since updateWorkoutActivities reads the Mmdk factory.
		Mmdk.initialize(this, APP_CONSUMER, APP_SECRET);
		
		updateWorkoutActivities();
	}

	// fetch activities from server if they are no longer current
	protected static void updateWorkoutActivities()
	{
		MmdkWorkoutManager workoutManager = Mmdk.getFactory().getWorkoutManager();
		if (workoutManager.getActivityDataState() != DataState.CURRENT)
		{
			// the result is ignored
			workoutManager.updatActivities(null);
		}
	}
}
