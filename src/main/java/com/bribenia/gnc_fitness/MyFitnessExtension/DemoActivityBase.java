/*
 * Base screen for a stack of activities: a subclass supplies its layout and lists its actions, and
 * each tap opens another screen for a result with REQUEST_LOADWINDOW. Results come back through
 * onActivityResult, which passes quit and logout down the stack one activity at a time. Only the
 * task root logs the user out with Mmdk and opens ShareActivity.
 */
package com.bribenia.gnc_fitness.MyFitnessExtension;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.ActionList;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.RecordManagerRecordEvents;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.ReproduceBugs;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.RouteManager;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.RouteManagerGetRouteList;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.UserManager;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.WorkoutManagerActivityList;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.WorkoutManagerGetWorkoutList;
import com.bribenia.gnc_fitness.ui.activity.ShareActivity;
import com.bribenia.gnc_fitness.ui.activity.WorkoutManager;
import com.mapmyfitness.mmdk.Mmdk;

import java.util.Arrays;

public class DemoActivityBase extends Activity
{
	protected static final int REQUEST_NONE			= 0;
	protected static final int REQUEST_LOADWINDOW	= 1;

	/**
	 * Both codes differ from RESULT_OK (-1) and RESULT_CANCELED (0), so a plain back press is
	 * never read as quit or logout.
	 */
	public static final int RESULT_QUIT = 1;
	public static final int RESULT_LOGOUT = 2;
	
	protected int mLayoutId = 0;
	
	
	/**
	 * Subclasses pass their layout, which onCreate inflates; it needs R.id.action_list if
	 * showActions is used.
	 */
	protected DemoActivityBase(int layoutId)
	{
		mLayoutId = layoutId;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(mLayoutId);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Quit passes the code and data to the parent and finishes; logout goes through
		// performAction, so the stack unwinds screen by screen and the root logs out.
		// Any other code, such as a back-press cancel, keeps this screen open.
		switch (resultCode)
		{
			case RESULT_QUIT:
				setResult(resultCode, data);
				finish();
				break;
			
			case RESULT_LOGOUT:
				performAction(Action.LOGOUT);
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * Lists the actions and LOGOUT by their labels in R.id.action_list; a tap runs performAction.
	 */
	protected void showActions(Action... actions)
	{
		// The copy is one slot longer, so LOGOUT always ends the list: three actions give four
		// items, with LOGOUT at index 3. The click listener reads items, so it is final.
		final Action[] items = Arrays.copyOf(actions, actions.length + 1);
		items[actions.length] = Action.LOGOUT;
		String[] labels = new String[items.length];
		// An action whose resource id is 0 is labelled with its enum name. Labels and items share
		// indices, so a tapped position maps straight back to its action.
		for (int i = 0; i < items.length; i++)
			labels[i] = items[i].getResourceId() == 0 ? items[i].name() : getString(items[i].getResourceId());
		ListView list = (ListView) findViewById(R.id.action_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				performAction(items[position]);
			}
		});
	}
	
	protected void performAction(Action action)
	{
		switch (action)
		{
		case LOGOUT:
			// Below the root, the activity only reports RESULT_LOGOUT and closes; each parent's
			// onActivityResult repeats this until the root does the real logout.
			if (isTaskRoot())
			{
				Mmdk.logoutUser();
				ShareActivity.show(this);
			}
			else
			{
				setResult(RESULT_LOGOUT);
			}
				
			finish();
			break;
				
		// Each screen opens with REQUEST_LOADWINDOW, so its quit or logout code comes back to
		// onActivityResult here.
		case ROUTEMANAGER_GET_ROUTE_LIST:
			RouteManagerGetRouteList.show(REQUEST_LOADWINDOW, this);
			break;
			
		case WINDOW_ROUTEMANAGER:
            RouteManager.show(REQUEST_LOADWINDOW, this);
			break;

		case WINDOW_WORKOUTMANAGER_ACTIVITIES:
			WorkoutManagerActivityList.show(REQUEST_LOADWINDOW, this);
			break;
			
		case WINDOW_WORKOUTMANAGER:
			WorkoutManager.show(REQUEST_LOADWINDOW, this);
			break;
			
		case WINDOW_RECORDMANAGER:
			ActionList.show(ActionList.ListType.RECORDMANAGER, REQUEST_LOADWINDOW, this);
			break;
			
		case WINDOW_RECORD_EVENTS:
			RecordManagerRecordEvents.show(REQUEST_LOADWINDOW, this);
			break;

		case WINDOW_USERMANAGER:
			UserManager.show(REQUEST_LOADWINDOW, this);
			break;

		case WINDOW_BUGS:
			ReproduceBugs.show(REQUEST_LOADWINDOW, this);
			break;
									
		case WORKOUTMANAGER_GET_WORKOUTLIST:
			WorkoutManagerGetWorkoutList.show(REQUEST_LOADWINDOW, this);
			break;
			
		// Actions without a case here do nothing when tapped.
		default:
			break;
		}
	}
}
