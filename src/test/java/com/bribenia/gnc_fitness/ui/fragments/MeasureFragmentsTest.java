/*
 * Checks the live step and sleep measuring screens by feeding them device broadcasts, then reading
 * both the displayed counters and the rows they saved. vidonn sends a comma-separated reading on
 * the com.vidonn.bt.dq_DATA action and lets the main looper run. The screens treat the first
 * reading after a start or reset as a baseline and show the change from it. setUp marks the device
 * connected, stores a bracelet in preferences and clears the static lock flag, which the steps
 * screen sets while measuring.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import static com.bribenia.gnc_fitness.ui.activity.HomeActivityTest.click;
import static com.bribenia.gnc_fitness.ui.activity.HomeActivityTest.closeAll;
import static com.bribenia.gnc_fitness.ui.activity.HomeActivityTest.idle;
import static com.bribenia.gnc_fitness.ui.activity.HomeActivityTest.open;
import static com.bribenia.gnc_fitness.ui.activity.HomeActivityTest.text;
import static com.bribenia.gnc_fitness.ui.activity.HomeActivityTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.activity.HomeActivity;
import com.zalbefen.bledevice.GncConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeasureFragmentsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HomeActivity.m_bLocked = false;
        // This connection flag is static and must be set before the activity opens.
        GncConstants.isVidonnConnected = true;
        AccessPreferences.commit(app, "bracelet.uuid", "AA:BB");
        AccessPreferences.commit(app, "bracelet.name", "Sakar GP-5568");
    }

    @After
    public void tearDown() {
        closeAll();
    }

    private void vidonn(String value) {
        app.sendBroadcast(new Intent("com.vidonn.bt.dq_DATA").putExtra("com.vidonn.bt.dq_DATA", value));
        // idle runs the queued receiver work, so the screen is updated before the next assertion.
        idle();
    }

    private <T> List<T> rows(Class<T> type) throws Exception {
        return DatabaseSingleton.getManager().getDao(type).queryForAll();
    }

    @Test
    public void liveStepsCountFromBothDeviceFeedsObeyLockAndResetAndAreStored() throws Exception {
        HomeActivity home = open();
        click(home, R.id.dailyActivityButton);
        click(home, R.id.stepsMonitor);
        assertTrue(top(home) instanceof StepsMeasureFragment);
        click(home, R.id.start);
        assertTrue(HomeActivity.m_bLocked);
        assertFalse(home.findViewById(R.id.start).isEnabled());

        // Each reading carries steps, distance and calories after a leading tag. Going from 100,
        // 500, 20 to 150, 2109, 30 shows 50 steps, 1609 m as 1.00 mi and 10 calories; miles appear
        // because no unit preference is stored here.
        vidonn("a,100,500,20");
        vidonn("a,150,2109,30");
        assertEquals("50", text(home, R.id.stepsIndicator));
        assertEquals("1.00 mi.", text(home, R.id.tvDistanceValue));
        assertEquals("10", text(home, R.id.tvCaloriesValue));
        // The pedometer broadcast is measured against the same baseline: 180 minus the first 100
        // shows 80.
        app.sendBroadcast(new Intent("pedo_count_updated").putExtra("pedo_count_updated_data", 180));
        idle();
        assertEquals("80", text(home, R.id.stepsIndicator));

        // Reset is ignored while locked. lock_block unlocks, and only then does reset clear the
        // counters.
        click(home, R.id.reset);
        assertEquals("80", text(home, R.id.stepsIndicator));
        click(home, R.id.lock_block);
        assertFalse(HomeActivity.m_bLocked);
        click(home, R.id.reset);
        assertEquals("0", text(home, R.id.stepsIndicator));
        assertEquals("0.00 mi.", text(home, R.id.tvDistanceValue));
        // After the reset, the next reading of 200 and 3000 becomes the new baseline, so 240 and
        // 3100 show 40 steps and 100 m.
        vidonn("a,200,3000,40");
        vidonn("a,240,3100,42");
        assertEquals("40", text(home, R.id.stepsIndicator));

        // Leaving the screen stores one Steps row holding only what was counted since the reset.
        home.onBackPressed();
        idle();
        assertTrue(top(home) instanceof DailyFragment);
        List<Steps> steps = rows(Steps.class);
        assertEquals(1, steps.size());
        assertEquals(40, steps.get(0).getNumberOfSteps());
        assertEquals(100, steps.get(0).getDistanceInMeter());
    }

    @Test
    public void sleepMonitorRecordsBedAndWakeTimesAndStoresASleepSession() throws Exception {
        AccessPreferences.commit(app, "device.type", "ZENCRO");
        HomeActivity home = open();
        click(home, R.id.sleepActivityButton);
        click(home, R.id.sleepMonitor);
        assertTrue(top(home) instanceof SleepMeasureFragment);
        String placeholder = app.getString(R.string.time_placeholder);

        // The first sleepControl press records the bed time. The second records the wake time and
        // stores one Sleep session with an end time.
        click(home, R.id.sleepControl);
        assertNotEquals(placeholder, text(home, R.id.sleep_went_to_bed));
        assertEquals(placeholder, text(home, R.id.sleep_wake_up));
        // The change between the two readings, 520 - 500 = 20 steps, is saved as the session's
        // Steps row.
        vidonn("a,500,0,0");
        vidonn("a,520,0,0");
        click(home, R.id.sleepControl);
        assertNotEquals(placeholder, text(home, R.id.sleep_wake_up));

        List<Session> sessions = rows(Session.class);
        assertEquals(1, sessions.size());
        assertEquals(Session.Type.Sleep, sessions.get(0).getType());
        assertTrue(sessions.get(0).getEndTimeMillis() > 0);
        List<Steps> steps = rows(Steps.class);
        assertEquals(1, steps.size());
        assertEquals(20, steps.get(0).getNumberOfSteps());
    }
}
