/*
 * Screen listing the workout activity actions: data state, get one activity, mark it accessed,
 * then get and update the list. show() starts it for a result under the caller's request code, and
 * onCreate passes them in that order to showActions after the base onCreate.
 */
package com.bribenia.gnc_fitness.MyFitnessExtension.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bribenia.gnc_fitness.MyFitnessExtension.Action;
import com.bribenia.gnc_fitness.MyFitnessExtension.DemoActivityBase;
import com.bribenia.gnc_fitness.R;

public class WorkoutManagerActivityList extends DemoActivityBase
{
	public WorkoutManagerActivityList()
	{
		super(R.layout.action_list);
	}

	public static void show(int requestCode, Activity caller)
	{
		caller.startActivityForResult(new Intent(caller, WorkoutManagerActivityList.class), requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showActions(Action.WORKOUTMANAGER_GET_ACTIVITY_DATA_STATE, Action.WORKOUTMANAGER_GET_ACTIVITY,
				Action.WORKOUTMANAGER_SET_ACTIVITY_ACCESSED, Action.WORKOUTMANAGER_GET_ACTIVITY_LIST,
				Action.WORKOUTMANAGER_UPDATE_ACTIVITY_LIST);
	}
}
