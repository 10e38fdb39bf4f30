/*
 * Screen listing the four recording controls in start, pause, resume, stop order. show() launches
 * it for a result under the caller's request code, and onCreate passes the fixed actions to
 * showActions once the base onCreate has run.
 */
package com.bribenia.gnc_fitness.MyFitnessExtension.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bribenia.gnc_fitness.MyFitnessExtension.Action;
import com.bribenia.gnc_fitness.MyFitnessExtension.DemoActivityBase;
import com.bribenia.gnc_fitness.R;

public class RecordManagerRecordEvents extends DemoActivityBase
{
	public RecordManagerRecordEvents()
	{
		super(R.layout.action_list);
	}

	public static void show(int requestCode, Activity caller)
	{
		caller.startActivityForResult(new Intent(caller, RecordManagerRecordEvents.class), requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showActions(Action.RECORD_START_RECORDING, Action.RECORD_PAUSE_RECORDING,
				Action.RECORD_RESUME_RECORDING, Action.RECORD_STOP_RECORDING);
	}
}
