/*
 * Drives the demo screens, which are lists of Action labels, by tapping rows and following the
 * activity each tap starts for a result. step() taps a row, checks the started intent and request
 * code, and opens the child from that same intent. back() then hands the child's result code and
 * data to the parent, as the platform would on return. With these helpers the tests check which
 * screen each action opens, how a logout passes down a stack of screens to the share screen, that
 * unhandled actions and cancelled screens change nothing, and when the workout manager asks for
 * activity types.
 */
package com.bribenia.gnc_fitness.MyFitnessExtension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bribenia.gnc_fitness.MyFitnessExtension.activity.ActionList;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.RecordManagerRecordEvents;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.ReproduceBugs;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.RouteManager;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.RouteManagerGetRouteList;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.UserManager;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.WorkoutManagerActivityList;
import com.bribenia.gnc_fitness.MyFitnessExtension.activity.WorkoutManagerGetWorkoutList;
import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.ui.activity.ShareActivity;
import com.bribenia.gnc_fitness.ui.activity.WorkoutManager;
import com.mapmyfitness.mmdk.Mmdk;
import com.mapmyfitness.mmdk.data.DataState;
import com.mapmyfitness.mmdk.workout.MmdkWorkoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WorkoutServiceTest {

    /**
     * setup() takes the activity through create, start, resume and visible, so its action list is
     * filled before any tap.
     */
    private static Activity open(Class<? extends Activity> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void tap(Activity screen, Action action) {
        ListView list = screen.findViewById(R.id.action_list);
        // Labels come from the string resource when the action has one; an action whose resource
        // id is 0 is listed under its enum name.
        String label = action.getResourceId() == 0 ? action.name() : screen.getString(action.getResourceId());
        for (int i = 0; i < list.getCount(); i++) {
            // The match is on the exact label, so the first row with that text is clicked, with
            // its position also passed as the row id.
            if (label.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no row matched, so a missing action fails the test instead of silently
        // doing nothing.
        fail(label + " is not listed on " + screen.getClass().getSimpleName());
    }

    // Taps the action and runs the screen it started for a result.
    private static Activity step(Activity screen, Action action, Class<? extends Activity> expected) {
        tap(screen, action);
        // Reads only the latest launch for a result, so each step must follow the tap that caused
        // it.
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(expected.getName(), next.intent.getComponent().getClassName());
        assertEquals(DemoActivityBase.REQUEST_LOADWINDOW, next.requestCode);
        // The child is built from the intent the parent sent, so the child's getIntent() is the
        // one back() later matches against the parent's pending request.
        return open(expected, next.intent);
    }

    // Hands the finished child's result to its parent, as Android does.
    private static void back(Activity child, Activity parent) {
        // The child has to have called finish(); receiveResult uses the child's intent to find the
        // parent's request and passes on the result code and data that the child set.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    @Test
    public void eachWindowActionOpensItsScreen() {
        // The same share screen is reused for every step, since each step reads only the launch
        // its own tap caused.
        Activity share = open(ShareActivity.class, null);
        step(share, Action.WINDOW_RECORD_EVENTS, RecordManagerRecordEvents.class);
        step(share, Action.WINDOW_RECORDMANAGER, ActionList.class);
        step(share, Action.WINDOW_USERMANAGER, UserManager.class);
        step(share, Action.WINDOW_WORKOUTMANAGER_ACTIVITIES, WorkoutManagerActivityList.class);
        step(share, Action.WINDOW_BUGS, ReproduceBugs.class);
        Activity routes = step(share, Action.WINDOW_ROUTEMANAGER, RouteManager.class);
        step(routes, Action.ROUTEMANAGER_GET_ROUTE_LIST, RouteManagerGetRouteList.class);
        Activity workouts = step(share, Action.WINDOW_WORKOUTMANAGER, WorkoutManager.class);
        step(workouts, Action.WORKOUTMANAGER_GET_WORKOUTLIST, WorkoutManagerGetWorkoutList.class);
    }

    @Test
    public void logoutOnADeeperScreenUnwindsToTheFirstWhichLogsOutAndOpensTheShareScreen() {
        Activity share = open(ShareActivity.class, null);
        Activity routes = step(share, Action.WINDOW_ROUTEMANAGER, RouteManager.class);
        Activity routeList = step(routes, Action.ROUTEMANAGER_GET_ROUTE_LIST, RouteManagerGetRouteList.class);
        // Only the share screen stays the task root, so only it performs the logout; the two
        // screens above it just pass RESULT_LOGOUT down.
        shadowOf(routes).setIsTaskRoot(false);
        shadowOf(routeList).setIsTaskRoot(false);

        tap(routeList, Action.LOGOUT);
        assertEquals(DemoActivityBase.RESULT_LOGOUT, shadowOf(routeList).getResultCode());
        back(routeList, routes);
        assertEquals(DemoActivityBase.RESULT_LOGOUT, shadowOf(routes).getResultCode());
        // The logout has not happened yet while the result is still travelling down; it happens
        // only when share receives it.
        assertFalse(Mmdk.loggedOut);
        back(routes, share);

        assertTrue(share.isFinishing());
        assertTrue(Mmdk.loggedOut);
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        // The share screen restarts itself in a new task after finishing, rather than going back
        // to an old stack.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void unhandledActionsAndCancelledScreensKeepTheScreenAsItIs() {
        Activity share = open(ShareActivity.class, null);
        Activity records = step(share, Action.WINDOW_RECORDMANAGER, ActionList.class);
        Activity routes = step(share, Action.WINDOW_ROUTEMANAGER, RouteManager.class);
        // Clears the two launches made by the earlier steps, so the null check below sees only
        // what the two taps cause.
        shadowOf(share).clearNextStartedActivities();
        tap(records, Action.RECORDINGMANAGER_SAVE_RECORDED_DATA);
        tap(routes, Action.ROUTEMANAGER_DELETE_ROUTE);
        assertNull(shadowOf(share).getNextStartedActivity());
        assertFalse(records.isFinishing() || routes.isFinishing());

        // Finishing without setResult gives a cancelled result, which share must ignore.
        routes.finish();
        back(routes, share);
        assertFalse(share.isFinishing());
    }

    @Test
    public void appStartInitialisesTheSdkAndAsksForActivityTypesOnlyWhenNotCurrent() {
        MmdkWorkoutManager manager = Mmdk.getFactory().getWorkoutManager();
        // The one request was made when the app started, because the data state was not yet
        // CURRENT.
        assertEquals(1, manager.activityUpdates);

        manager.activityDataState = DataState.CURRENT;
        // With the state now CURRENT, the update call must not ask again, so the count stays at 1.
        DemoApplication.updateWorkoutActivities();
        assertEquals(1, manager.activityUpdates);
    }
}
