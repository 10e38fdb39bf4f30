/*
 * Screen listing the route actions (create, delete, get, get list, update) followed by the window
 * route update, in that order. show() starts it for a result under the caller's request code, and
 * onCreate hands the actions to showActions after the base onCreate.
 */
package com.bribenia.gnc_fitness.MyFitnessExtension.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bribenia.gnc_fitness.MyFitnessExtension.Action;
import com.bribenia.gnc_fitness.MyFitnessExtension.DemoActivityBase;
import com.bribenia.gnc_fitness.R;

public class RouteManager extends DemoActivityBase
{
	public RouteManager()
	{
		super(R.layout.action_list);
	}

	public static void show(int requestCode, Activity caller)
	{
		caller.startActivityForResult(new Intent(caller, RouteManager.class), requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showActions(Action.ROUTEMANAGER_CREATE_ROUTE, Action.ROUTEMANAGER_DELETE_ROUTE,
				Action.ROUTEMANAGER_GET_ROUTE, Action.ROUTEMANAGER_GET_ROUTE_LIST, Action.ROUTEMANAGER_UPDATE_ROUTE,
				Action.WINDOW_UPDATE_ROUTE);
	}
}
