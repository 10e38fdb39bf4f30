/*
 * Runs the daily-activity SyncFragment against each pedometer family by sending the broadcasts
 * that family's Bluetooth service would send. setUp binds the device services and stores a
 * bracelet address, stride length and weight. open() picks the device type in preferences before
 * HomeActivity is built, and every click or broadcast is followed by idle() so that queued work
 * runs before the asserts. The connecting dialog is found by its title, and the fragment dialogs
 * by tag in the fragment's child manager, so the tests can check when each step of the sync flow
 * starts and ends.
 */
package com.bribenia.gnc_fitness.ui;

import static com.bribenia.gnc_fitness.ui.activity.HomeActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.GoalDAO;
import com.bribenia.gnc_fitness.database.DAO.Models.Goals;
import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.activity.HomeActivity;
import com.bribenia.gnc_fitness.ui.activity.HomeActivityTest;
import com.bribenia.gnc_fitness.ui.fragments.SyncFragment;
import com.gnc.bledevice.freerun.ActivityRecord;
import com.gnc.bledevice.freerun.ActivityRecord.ActivityMode;
import com.gnc.bledevice.freerun.SportsDataCurveGraphResponse;
import com.vidonn.bt.Vidonn_BT_Service;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private static final String UUID = "00:11:22:33:44:55";
    private Application app;
    private Vidonn_BT_Service bracelet;
    private SyncFragment sync;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The returned service records what the fragment asks of it: connectedAddress and
        // historyReads are read after the sync click.
        bracelet = HomeActivityTest.bindDevices(app);
        AccessPreferences.put(app, "bracelet.uuid", UUID);
        AccessPreferences.put(app, "stride_length", 70f);
        AccessPreferences.put(app, "weight", 70f);
    }

    @After
    public void tearDown() {
        // Closes what the shared helpers opened, so that screens and bound services do not leak
        // into the next test.
        HomeActivityTest.closeAll();
    }

    /** Opens Home > daily activity with the given pedometer connected. */
    private void open(String type) {
        // Stored before the home screen is built, because the device type is read when the sync
        // fragment is set up.
        AccessPreferences.put(app, "device.type", type);
        HomeActivity home = HomeActivityTest.open();
        HomeActivityTest.click(home, R.id.dailyActivityButton);
        // The fragment is taken from the container after the button click, so it is the one that
        // click put there.
        sync = (SyncFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private void clickSync() {
        sync.getView().findViewById(R.id.sync).performClick();
        idle();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    private String steps() {
        return ((TextView) sync.getView().findViewById(R.id.stepsValue)).getText().toString();
    }

    private static boolean connecting() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the newest dialog is checked, and only while it is showing, so a dismissed
        // connecting dialog counts as gone.
        return d != null && d.isShowing() && RuntimeEnvironment.getApplication().getString(R.string.title_connecting)
                .equals(shadowOf((AlertDialog) d).getTitle().toString());
    }

    private boolean dialogShown(String tag) {
        return sync.getChildFragmentManager().findFragmentByTag(tag) != null;
    }

    @Test
    public void vidonnWeekOfHoursIsStoredAndShown() throws Exception {
        open("ZENCRO");
        clickSync();
        assertTrue(connecting());
        assertEquals(UUID, bracelet.connectedAddress);
        assertEquals(1, bracelet.historyReads);
        Calendar hour = Converter.getBeginOfHour(Calendar.getInstance());
        // Going back 167 hours from the current hour gives 168 hourly records that end with the
        // current hour.
        hour.add(Calendar.HOUR_OF_DAY, -167);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // A first line that is not a record comes before the data; the connecting dialog must
        // still be up at the start of the loop.
        send(new Intent("com.vidonn.bt.ls_DATA").putExtra("com.vidonn.bt.ls_DATA", "x"));
        for (int i = 0; i < 168; i++, hour.add(Calendar.HOUR_OF_DAY, 1)) {
            assertTrue(connecting());
            // Each record is index, time, steps and 100; only the last one, the current hour,
            // carries steps, so today shows 500.
            String data = i + "," + f.format(hour.getTime()) + "," + (i == 167 ? 500 : 0) + ",100";
            send(new Intent("com.vidonn.bt.ls_DATA").putExtra("com.vidonn.bt.ls_DATA", data));
        }
        // The dialog closes only after the 168th record.
        assertFalse(connecting());
        assertEquals("500", steps());
        GoalDAO goals = DatabaseSingleton.getDAO(Goals.class);
        // 168 hours always touch at least seven calendar days, so at least seven goal rows are
        // stored.
        assertTrue(goals.countOf() >= 7);
    }

    @Test
    public void vicroSevenDaysAreStoredAndShown() {
        open("VICRO");
        clickSync();
        assertTrue(connecting());
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 7; i++, day.add(Calendar.DATE, -1)) {
            // Today, sent first, has 1234 steps and the six earlier days 50 each; the dialog stays
            // until the seventh day arrives.
            send(new VicroResponse().getIntent(i == 0 ? 1234 : 50, day));
            assertEquals(i < 6, connecting());
        }
        assertEquals("1234", steps());
    }

    @Test
    public void zalbeFenCurveGraphStoresStepsBySlotAndAsksBeforeReset() throws Exception {
        open("ZalbeFen2600");
        // For this device the connection starts as soon as the screen opens, without a click.
        assertTrue(connecting());
        Calendar begin = Converter.getBeginOfHour(Calendar.getInstance());
        // The packet starts one hour before the start of the current hour.
        begin.add(Calendar.HOUR_OF_DAY, -1);
        SportsDataCurveGraphResponse packet = new SportsDataCurveGraphResponse(begin.getTimeInMillis(), Arrays.asList(
                new ActivityRecord(ActivityMode.DailyMode, 300), new ActivityRecord(ActivityMode.Reserved, 900),
                new ActivityRecord(ActivityMode.SportsMode, 200), new ActivityRecord(ActivityMode.SleepMode, 40)));
        send(new Intent("com.gnc.bluetooth.le.freerun.GET_FREERUN_SPORTS_DATA_CURVE_GRAPH_OK")
                .putExtra("com.gnc.bluetooth.le.EXTRA_DATA", packet));
        assertFalse(connecting());
        send(new Intent("com.gnc.bluetooth.le.freerun.DATA_RESET_REQUIRED"));
        // The reset request must show its dialog before the finished broadcast comes.
        assertTrue(dialogShown("clear_data_dialog"));
        send(new Intent("com.gnc.bluetooth.le.freerun.ZALBEFEN_SYNC_FINSHED"));
        List<Steps> rows = DatabaseSingleton.getManager().getDao(Steps.class).queryBuilder().orderBy("startTimeMillis", true).query();
        // Three of the four records become steps rows; when ordered by start time, the 200-step
        // record is second, 600000 ms (ten minutes) after the packet's start.
        assertEquals(3, rows.size());
        assertEquals(200, rows.get(1).getNumberOfSteps());
        assertEquals(begin.getTimeInMillis() + 600000, rows.get(1).getStartTimeMillis());
    }

    @Test
    public void millionSyncShowsProgressUntilRefresh() {
        open("MILLION_PEDOMETER");
        assertTrue(connecting());
        send(new Intent("million_services_discovered"));
        // Finding the services replaces the connecting dialog with the sync progress dialog, which
        // stays until action_refresh.
        assertFalse(connecting());
        assertTrue(dialogShown("sync_dialog"));
        send(new Intent("action_refresh"));
        assertFalse(dialogShown("sync_dialog"));
    }

    @Test
    public void vicroRecordsStoppingShowNoDataThenNoLinkShowsCouldNotConnect() throws Exception {
        open("VICRO");
        clickSync();
        send(new VicroResponse().getIntent(10, Calendar.getInstance()));
        // The test waits in real time, so that the delays the sync code set up have passed when
        // idle() runs; with no further records, the no-data dialog must appear.
        Thread.sleep(21000);
        idle();
        assertEquals(app.getString(R.string.dialog_title_no_device_data), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        clickSync();
        // A second sync that gets nothing at all must end in the could-not-connect dialog after
        // the longer wait.
        Thread.sleep(46000);
        idle();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_title_could_not_connect), shadowOf(error).getTitle());
        assertNotNull(error);
    }
}
