/*
 * Screen built on the shared action_list layout. show() starts it for a result with the caller's
 * request code, and onCreate passes no actions to showActions after the base setup.
 */
package com.bribenia.gnc_fitness.MyFitnessExtension.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bribenia.gnc_fitness.MyFitnessExtension.DemoActivityBase;
import com.bribenia.gnc_fitness.R;

public class ReproduceBugs extends DemoActivityBase
{
	public ReproduceBugs()
	{
		super(R.layout.action_list);
	}

	public static void show(int requestCode, Activity caller)
	{
		caller.startActivityForResult(new Intent(caller, ReproduceBugs.class), requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showActions();
	}
}
