/*
 * Opens a list screen whose actions come from a ListType chosen by the caller. show() puts the
 * enum into the launching Intent as a serializable extra, and onCreate reads it back after the
 * base setup and passes that type's actions to showActions.
 */
package com.bribenia.gnc_fitness.MyFitnessExtension.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bribenia.gnc_fitness.MyFitnessExtension.Action;
import com.bribenia.gnc_fitness.MyFitnessExtension.DemoActivityBase;
import com.bribenia.gnc_fitness.R;

public class ActionList extends DemoActivityBase
{
	/**
	 * Key shared by show() and onCreate: if the Intent lacks this extra, the cast yields null and
	 * reading .actions throws NullPointerException.
	 */
	private static final String EXTRA_LIST_TYPE = "list_type";

	public enum ListType
	{
		RECORDMANAGER(Action.RECORDMANAGER_GET_LAST_KNOWN_LOCATION, Action.RECORDMANAGER_DELETE_RECORDED_DATA,
				Action.RECORDINGMANAGER_GET_ROUTE, Action.RECORDINGMANAGER_GET_WORKOUT,
				Action.RECORDINGMANAGER_SAVE_RECORDED_DATA);

		/**
		 * Kept in declaration order, so the screen gets the actions in the order listed in the
		 * constant.
		 */
		final Action[] actions;
		ListType(Action... actions) { this.actions = actions; }
	}

	public ActionList()
	{
		super(R.layout.action_list);
	}

	public static void show(ListType type, int requestCode, Activity caller)
	{
		caller.startActivityForResult(new Intent(caller, ActionList.class).putExtra(EXTRA_LIST_TYPE, type), requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showActions(((ListType) getIntent().getSerializableExtra(EXTRA_LIST_TYPE)).actions);
	}
}
