/*
 * Drives the alarm options screen and its editor end to end against a real Vidonn_BT_Service
 * instance, whose clock list records what is sent to the bracelet. Each alarm is added or changed
 * by a click on the options screen. edit then runs the started EditAlarmActivity by hand, replays
 * the stop, restart and result Android would deliver, and idles so the screen's follow-up work
 * runs. The main test checks the rows shown, the eight slots sent, deletion, unbinding on destroy
 * and reload from the database; the second checks the refusal for another device type.
 */
package com.bribenia.gnc_fitness.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.vidonn.bt.Vidonn_BT_Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    /**
     * An empty bracelet slot. In the expected lists, a stored alarm has 1 in the first field, then
     * the enabled flag, seven day flags in checkbox order, and hour and minute without padding;
     * for example, 7:30 enabled with boxes 1 and 5 gives 1/1/0,1,0,0,0,1,0/7:30.
     */
    private static final String BLANK = "0/0/0,0,0,0,0,0,0/0:0";
    private Application app;
    private Vidonn_BT_Service bracelet;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The screen binds to Vidonn_BT_Service; registering this instance's binder makes that
        // bind reach it, so the test can read bracelet.clock.
        bracelet = Robolectric.setupService(Vidonn_BT_Service.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Vidonn_BT_Service.class), bracelet.onBind(null));
    }

    private ActivityController<AlarmOptionFragmentActivity> open() {
        ActivityController<AlarmOptionFragmentActivity> c = Robolectric.buildActivity(
                AlarmOptionFragmentActivity.class, new Intent(app, AlarmOptionFragmentActivity.class)).setup();
        // Runs the work the screen posted while being set up, before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** Runs the editor the options screen started, sets it up and saves, and hands back its result. */
    private void edit(ActivityController<AlarmOptionFragmentActivity> controller, int hour, int min, boolean on, int... days) {
        Activity options = controller.get();
        // Fails unless the last click started the editor for a result; the editor is built from
        // this same intent so it receives whatever extras the options screen put in.
        Intent started = shadowOf(options).getNextStartedActivityForResult().intent;
        assertEquals(EditAlarmActivity.class.getName(), started.getComponent().getClassName());
        // The editor covers the options screen, so Android stops it while the editor is open, and restarts it
        // just before the result.
        controller.pause();
        EditAlarmActivity editor = Robolectric.buildActivity(EditAlarmActivity.class, started).setup().get();
        controller.stop();
        shadowOf(Looper.getMainLooper()).idle();
        TimePicker time = editor.findViewById(R.id.alarm_time_picker);
        time.setHour(hour);
        time.setMinute(min);
        ((CheckBox) editor.findViewById(R.id.alarm_enabled)).setChecked(on);
        LinearLayout dayBoxes = editor.findViewById(R.id.alarm_days_list);
        // Day boxes are toggled, not set, so each index flips the editor's initial state; a new
        // alarm has none ticked, so days 1 and 5 give flags at positions 1 and 5.
        for (int d : days)
            ((CheckBox) dayBoxes.getChildAt(d)).toggle();
        editor.findViewById(R.id.alarm_save).performClick();
        // Save must finish the editor, or no result would come back.
        assertTrue(editor.isFinishing());
        controller.restart().start();
        // The editor's own result code and intent are handed to the options screen for the same
        // started intent, as Android would on return.
        shadowOf(options).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        controller.resume();
        // Four seconds of looper time let the delayed work after the result run; callers check
        // bracelet.clock only after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private static String rows(Activity a) {
        ListView list = a.findViewById(R.id.alarm_list);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built straight from the adapter, so no layout pass is needed; two alarms
            // read like "7:30 On;22:05 On;".
            android.view.View row = list.getAdapter().getView(i, null, list);
            s.append(((TextView) row.findViewById(R.id.alarm_time)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.alarm_state)).getText()).append(';');
        }
        return s.toString();
    }

    @Test
    public void alarmsAreEditedKeptAndSentToTheBracelet() throws Exception {
        // With a ZENCRO bracelet stored, no dialog appears on open, unlike the VICRO case below.
        AccessPreferences.put(app, "device.type", "ZENCRO");
        AccessPreferences.put(app, "bracelet.uuid", "00:11:22:33:44:55");
        AccessPreferences.put(app, "bracelet.name", "Vidonn-1");
        ActivityController<AlarmOptionFragmentActivity> c = open();
        AlarmOptionFragmentActivity a = c.get();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        a.findViewById(R.id.add_alarm).performClick();
        edit(c, 7, 30, true, 1, 5);
        a.findViewById(R.id.add_alarm).performClick();
        edit(c, 22, 5, true);
        assertEquals("7:30 On;22:05 On;", rows(a));
        // Alarms fill slots in the order they were added, and the remaining six of eight are sent
        // blank; minutes go unpadded, as in 22:5.
        assertEquals(Arrays.asList("1/1/0,1,0,0,0,1,0/7:30", "1/1/0,0,0,0,0,0,0/22:5",
                BLANK, BLANK, BLANK, BLANK, BLANK, BLANK), bracelet.clock);

        ListView list = a.findViewById(R.id.alarm_list);
        // Clicking row 1 reopens the 22:05 alarm. The next edit turns it into 6:00, disabled, with
        // boxes 0 and 6 ticked, replacing slot 1 in place.
        shadowOf(list).performItemClick(1);
        edit(c, 6, 0, false, 0, 6);
        assertEquals("7:30 On;6:00 Off;", rows(a));
        assertEquals("1/0/1,0,0,0,0,0,1/6:0", bracelet.clock.get(1));

        // A long click on row 0 deletes the 7:30 alarm; after the delayed send, the remaining
        // alarm has moved up into slot 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals("6:00 Off;", rows(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("1/0/1,0,0,0,0,0,1/6:0", bracelet.clock.get(0));
        // Destroyed, the screen lets go of the bracelet's service.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        c.pause().stop().destroy();
        assertEquals(bound - 1, shadowOf(app).getBoundServiceConnections().size());

        // Restarting the database manager before opening a new screen shows that the 6:00 alarm
        // comes back from storage; the new 8:15 alarm then takes slot 1 after it.
        DatabaseSingleton.releaseManager();
        DatabaseSingleton.startManager(app);
        c = open();
        a = c.get();
        assertEquals("6:00 Off;", rows(a));
        a.findViewById(R.id.add_alarm).performClick();
        edit(c, 8, 15, true, 3);
        assertEquals(Arrays.asList("1/0/1,0,0,0,0,0,1/6:0", "1/1/0,0,0,1,0,0,0/8:15",
                BLANK, BLANK, BLANK, BLANK, BLANK, BLANK), bracelet.clock);
    }

    @Test
    public void withoutVidonnBraceletTheScreenSaysNotSupported() {
        // Another device type makes the screen show the not-supported dialog at once, and its
        // negative button finishes the screen.
        AccessPreferences.put(app, "device.type", "VICRO");
        AccessPreferences.put(app, "bracelet.uuid", "00:11:22:33:44:55");
        AlarmOptionFragmentActivity a = open().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dialog_message_not_supported_device1),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
