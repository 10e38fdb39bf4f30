/*
 * Menu screen for the workout service: DemoActivityBase builds it from the action_list layout, and
 * showActions lists the given Action entries in that order.
 */
package com.bribenia.gnc_fitness.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bribenia.gnc_fitness.MyFitnessExtension.Action;
import com.bribenia.gnc_fitness.MyFitnessExtension.DemoActivityBase;
import com.bribenia.gnc_fitness.R;

/**
 * First screen of the workout service. It opens in a task of its own, so it is the task root
 * that logs out when LOGOUT comes back from a deeper screen.
 */
public class ShareActivity extends DemoActivityBase
{
	public ShareActivity()
	{
		super(R.layout.action_list);
	}

	public static void show(Activity caller)
	{
		// NEW_TASK with MULTIPLE_TASK starts a separate task on every call, even when one already
		// exists, keeping this screen at the root of that task.
		caller.startActivity(new Intent(caller, ShareActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showActions(Action.WINDOW_RECORD_EVENTS, Action.WINDOW_RECORDMANAGER, Action.WINDOW_ROUTEMANAGER,
				Action.WINDOW_USERMANAGER, Action.WINDOW_WORKOUTMANAGER, Action.WINDOW_WORKOUTMANAGER_ACTIVITIES,
				Action.WINDOW_BUGS);
	}
}
