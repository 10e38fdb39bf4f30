/*
 * Screen listing the user actions in order: get and update user info, get and update the profile
 * picture, then create user. show() starts it for a result under the caller's request code, and
 * onCreate hands them to showActions after the base setup.
 */
package com.bribenia.gnc_fitness.MyFitnessExtension.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bribenia.gnc_fitness.MyFitnessExtension.Action;
import com.bribenia.gnc_fitness.MyFitnessExtension.DemoActivityBase;
import com.bribenia.gnc_fitness.R;

public class UserManager extends DemoActivityBase
{
	public UserManager()
	{
		super(R.layout.action_list);
	}

	public static void show(int requestCode, Activity caller)
	{
		caller.startActivityForResult(new Intent(caller, UserManager.class), requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showActions(Action.USERMANAGER_GET_USERINFO, Action.USERMANAGER_UPDATE_USERINFO,
				Action.USERMANAGER_GET_USER_PROFILE_PICTURE, Action.USERMANAGER_UPDATE_USER_PROFILE_PICTURE,
				Action.USERMANAGER_CREATE_USER);
	}
}
