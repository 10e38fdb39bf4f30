/*
 * Sub-screen of workout actions: DemoActivityBase lays out action_list and showActions lists the
 * five workout-manager actions in the order given.
 */
package com.bribenia.gnc_fitness.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bribenia.gnc_fitness.MyFitnessExtension.Action;
import com.bribenia.gnc_fitness.MyFitnessExtension.DemoActivityBase;
import com.bribenia.gnc_fitness.R;

public class WorkoutManager extends DemoActivityBase
{
	public WorkoutManager()
	{
		super(R.layout.action_list);
	}

	public static void show(int requestCode, Activity caller)
	{
		// Started for a result under the caller's request code, so the caller's onActivityResult
		// receives what this screen returns.
		caller.startActivityForResult(new Intent(caller, WorkoutManager.class), requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showActions(Action.WORKOUTMANAGER_CREATE_WORKOUT, Action.WORKOUTMANAGER_DELETE_WORKOUT,
				Action.WORKOUTMANAGER_GET_WORKOUT, Action.WORKOUTMANAGER_GET_WORKOUTLIST, Action.WORKOUTMANAGER_UPDATE_WORKOUT);
	}
}
