/*
 * Tests HomeActivity's tabs, device-dependent buttons, heart-rate workout and menu, and provides
 * static helpers that the connection tests reuse. setUp resets static flags and routes
 * GncMainBleService binds to a real service instance. open builds and remembers every screen so
 * tearDown can destroy them. click, send and heartRate each idle the main looper afterwards, so
 * fragment changes and broadcast receivers have run before anything is asserted. Readings arrive
 * as broadcasts carrying the bpm as a string, and workouts end through the cancellation dialog,
 * whose answer decides whether a session and its readings are stored.
 */
package com.bribenia.gnc_fitness.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.Settings;
import com.bribenia.gnc_fitness.database.DAO.Models.HRM;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.activity.wizard.ConnectDevicesActivity;
import com.bribenia.gnc_fitness.ui.fragments.DailyFragment;
import com.bribenia.gnc_fitness.ui.fragments.GoalsTabFragment;
import com.bribenia.gnc_fitness.ui.fragments.HeartRateMeasureFragment;
import com.bribenia.gnc_fitness.ui.fragments.HomeTabFragment;
import com.vidonn.bt.Vidonn_BT_Service;
import com.zalbefen.bledevice.GncMainBleService;
import com.zalbefen.bledevice.TestTimerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Action of the heart-rate broadcast the screens listen for; the reading travels as a string
     * in the EXTRA_DATA extra.
     */
    static final String HR = "com.gnc.bluetooth.le.heart_rate_sensor.HEART_RATE_MEASUREMENT_AVIABLE";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These statics can outlive a test within the same run, so each test starts unlocked,
        // without the test service, and with connection state 0.
        HomeActivity.m_bLocked = false;
        Settings.startTestService = false;
        GncMainBleService.mHRMConnectionState = 0;
        GncMainBleService ble = Robolectric.setupService(GncMainBleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GncMainBleService.class), ble.onBind(null));
    }

    /**
     * Static, so closeAll, reached through tearDown, can destroy every HomeActivity the helpers
     * opened.
     */
    private static final List<ActivityController<HomeActivity>> opened = new ArrayList<>();

    public static HomeActivity open() {
        // setup() creates, starts and resumes the screen; the idle that follows runs what those
        // steps posted, such as fragment transactions.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    /** Stops the opened screens, so that their timers reach no later test. */
    public static void closeAll() {
        for (ActivityController<HomeActivity> controller : opened)
            controller.pause().stop().destroy();
        opened.clear();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /** Grants Bluetooth and binds both device services as the screens ask for them; gives the bracelet. */
    public static Vidonn_BT_Service bindDevices(Application app) {
        // The two Bluetooth runtime permissions are granted before any screen needs them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Vidonn_BT_Service bracelet = Robolectric.setupService(Vidonn_BT_Service.class);
        bind(app, Vidonn_BT_Service.class, bracelet.onBind(null));
        bind(app, GncMainBleService.class, Robolectric.setupService(GncMainBleService.class).onBind(null));
        return bracelet;
    }

    private static void bind(Application app, Class<?> service, IBinder binder) {
        // Binding is keyed on the whole intent, so the two services, both bound from the same app,
        // each get their own binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment top(HomeActivity home) {
        // The tab content container holds the fragment on display, which tests compare with the
        // expected screen class.
        return home.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    public static void click(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        // Idles after the click so the fragment transactions and posted work it triggered have
        // completed.
        idle();
    }

    public static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void send(String action, String extra, String value) {
        // Receivers run on the main looper, so the broadcast is delivered only by the idle that
        // follows.
        app.sendBroadcast(new Intent(action).putExtra(extra, value));
        idle();
    }

    private void heartRate(String bpm) {
        send(HR, "com.gnc.bluetooth.le.EXTRA_DATA", bpm);
    }

    private void answer(HomeActivity home, int button) {
        // Call only after back has raised the cancellation dialog; the dialog fragment is found by
        // its tag.
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("WorkoutCancellationDialogFragment");
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void homeButtonsFollowStoredDevicesAndOpenTheirScreens() {
        HomeActivity home = open();
        assertTrue(top(home) instanceof HomeTabFragment);
        // With no devices stored, all three device buttons start disabled.
        assertFalse(home.findViewById(R.id.dailyActivityButton).isEnabled());
        assertFalse(home.findViewById(R.id.heartRateButton).isEnabled());
        assertFalse(home.findViewById(R.id.sleepActivityButton).isEnabled());

        // commit stores the values before the next open, so the new screen reads them on creation
        // and enables all three buttons.
        AccessPreferences.commit(app, "bracelet.uuid", "AA:BB");
        AccessPreferences.commit(app, "device.heart_rate.uuid", "00:11:22:33:44:55");
        AccessPreferences.commit(app, "device.type", "ZENCRO");
        home = open();
        assertTrue(home.findViewById(R.id.dailyActivityButton).isEnabled());
        assertTrue(home.findViewById(R.id.heartRateButton).isEnabled());
        assertTrue(home.findViewById(R.id.sleepActivityButton).isEnabled());

        // Each button switches to its fragment and checks the matching radio button in tabsPabel;
        // back returns to the home tab before the next button is tried.
        click(home, R.id.dailyActivityButton);
        assertTrue(top(home) instanceof DailyFragment);
        assertEquals(R.id.dailyActivity, ((RadioGroup) home.findViewById(R.id.tabsPabel)).getCheckedRadioButtonId());
        home.onBackPressed();
        idle();
        click(home, R.id.sleepActivityButton);
        assertEquals(R.id.SleepActivity, ((RadioGroup) home.findViewById(R.id.tabsPabel)).getCheckedRadioButtonId());
        home.onBackPressed();
        idle();
        click(home, R.id.heartRateButton);
        assertTrue(top(home) instanceof HeartRateMeasureFragment);
    }

    @Test
    public void heartRateWorkoutShowsLiveStatsAndStoresItOnSave() throws Exception {
        AccessPreferences.commit(app, "device.heart_rate.uuid", "00:11:22:33:44:55");
        // The critical rate is set to 200, above both readings sent below.
        AccessPreferences.commit(app, "critical_heart_rate", 200);
        HomeActivity home = open();
        click(home, R.id.heartRateButton);
        click(home, R.id.heartRateControl);
        // Sixty timer broadcasts advance the workout's timer before any reading arrives.
        for (int i = 0; i < 60; i++) {
            app.sendBroadcast(new Intent("com.bribenia.gnc_fitness.home.StepsMeasureFragment.TIMER_ACTION"));
        }
        heartRate("150");
        heartRate("120");

        assertEquals("120", text(home, R.id.tvHeartRate));
        assertEquals(app.getString(R.string.wt_warmup), text(home, R.id.heart_rate_workout_type_name));
        // From readings 150 then 120: current 120, average (150 + 120) / 2 = 135, maximum 150.
        assertEquals("135 bpm", text(home, R.id.stat_heart_average));
        assertEquals("150 bpm", text(home, R.id.stat_heart_max));
        assertTrue(Double.parseDouble(text(home, R.id.stat_heart_calories)) > 0);

        // Back during a workout raises the cancellation dialog; the positive answer stores the
        // workout and returns to the home tab.
        home.onBackPressed();
        idle();
        answer(home, DialogInterface.BUTTON_POSITIVE);
        assertTrue(top(home) instanceof HomeTabFragment);
        List<Session> sessions = DatabaseSingleton.getManager().getDao(Session.class).queryForAll();
        assertEquals(1, sessions.size());
        assertEquals(Session.Type.HRM, sessions.get(0).getType());
        assertTrue(sessions.get(0).getEndTimeMillis() >= sessions.get(0).getStartTimeMillis());
        // One HRM row is stored per reading, in arrival order, so the first holds 150.
        List<HRM> rows = DatabaseSingleton.getManager().getDao(HRM.class).queryForAll();
        assertEquals(2, rows.size());
        assertEquals(150, rows.get(0).getHeartRate());
    }

    @Test
    public void heartRateScreenStartedAgainWatchesTheSensorAgain() throws Exception {
        AccessPreferences.commit(app, "device.heart_rate.uuid", "00:11:22:33:44:55");
        HomeActivity home = open();
        // The controller is taken from opened so this screen's lifecycle can be driven directly.
        ActivityController<HomeActivity> controller = opened.get(opened.size() - 1);
        click(home, R.id.heartRateButton);
        Fragment screen = top(home);
        click(home, R.id.heartRateControl);
        // A real-time sleep lets the screen's wait for the sensor run out; after the idle that
        // follows, the progress dialog has been removed.
        Thread.sleep(21000);
        idle();
        assertNull(screen.getChildFragmentManager().findFragmentByTag("ProgressDialogFragment"));

        // Left and opened again with no sensor, the screen counts its tries anew and watches the link again.
        controller.pause().stop();
        // Restart and resume without re-creation keep the same fragment instance, so the check
        // below is on the screen captured earlier.
        controller.restart().resume();
        idle();
        assertNotNull(screen.getChildFragmentManager().findFragmentByTag("ProgressDialogFragment"));
        click(home, R.id.heartRateControl);
        // 3 is the state GncMainBleService takes after a disconnect in ConnectDevicesTest; two
        // seconds of looper time let the screen see it and uncheck the control.
        GncMainBleService.mHRMConnectionState = 3;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(((ToggleButton) home.findViewById(R.id.heartRateControl)).isChecked());
        Thread.sleep(21000);
        idle();
        assertNull(screen.getChildFragmentManager().findFragmentByTag("ProgressDialogFragment"));
    }

    @Test
    public void discardedWorkoutLeavesNothingAndBackWithoutWorkoutJustLeaves() throws Exception {
        AccessPreferences.commit(app, "device.heart_rate.uuid", "00:11:22:33:44:55");
        HomeActivity home = open();
        click(home, R.id.heartRateButton);
        // Back with no workout started leaves at once, without a dialog.
        home.onBackPressed();
        idle();
        assertTrue(top(home) instanceof HomeTabFragment);

        click(home, R.id.heartRateButton);
        click(home, R.id.heartRateControl);
        heartRate("90");
        // With a reading recorded, back stays on the heart-rate screen and raises the dialog; the
        // negative answer discards the workout, so neither Session nor HRM rows exist.
        home.onBackPressed();
        idle();
        assertTrue(top(home) instanceof HeartRateMeasureFragment);
        answer(home, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(top(home) instanceof HomeTabFragment);
        assertEquals(0, DatabaseSingleton.getManager().getDao(Session.class).countOf());
        assertEquals(0, DatabaseSingleton.getManager().getDao(HRM.class).countOf());
    }

    @Test
    public void tabsSwitchToTheirRootsUnlessAMeasurementLocksThem() {
        AccessPreferences.commit(app, "device.heart_rate.uuid", "00:11:22:33:44:55");
        HomeActivity home = open();
        click(home, R.id.heartRateButton);
        // While the heart-rate screen is up, tabs are locked: the switch to tab 1 is undone and
        // the measurement stays on top.
        home.mTabHost.setCurrentTab(1);
        idle();
        assertEquals(0, home.mTabHost.getCurrentTab());
        assertTrue(top(home) instanceof HeartRateMeasureFragment);

        // The broadcast with tab_lock_state false unlocks tabs. The switch then shows the new
        // tab's root fragment with an empty back stack, and returning to tab 0 shows its root
        // rather than the heart-rate screen.
        app.sendBroadcast(new Intent("action_tab_lock").putExtra("tab_lock_state", false));
        idle();
        home.mTabHost.setCurrentTab(1);
        idle();
        assertTrue(top(home) instanceof GoalsTabFragment);
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        home.mTabHost.setCurrentTab(0);
        idle();
        assertTrue(top(home) instanceof HomeTabFragment);
    }

    @Test
    public void menuOpensDevicesAlarmsAndWorkoutsAndTestServiceStartsWhenAsked() throws Exception {
        // With this flag set, the screen starts TestTimerService when it is opened.
        Settings.startTestService = true;
        HomeActivity home = open();
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(i -> i.getComponent().getClassName().equals(TestTimerService.class.getName())));
        Class<?>[] expected = {ConnectDevicesActivity.class, AlarmOptionFragmentActivity.class, ShareActivity.class};
        for (int i = 0; i < expected.length; i++) {
            // Menu items with ids 1 to 3 each start the activity at the same index of expected.
            shadowOf(home).clickMenuItem(i + 1);
            assertEquals(expected[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        // Started twice and then stopped, the test service sends nothing more.
        Settings.testHRM = true;
        // The broadcast count is taken 100 ms after destroy and must be unchanged a further 1.1 s
        // later.
        Robolectric.buildService(TestTimerService.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
        Thread.sleep(100);
        int sent = shadowOf(app).getBroadcastIntents().size();
        Thread.sleep(1100);
        // The flag is cleared before the assertion, so a failure does not leave it set for later
        // tests.
        Settings.testHRM = false;
        assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
    }
}
