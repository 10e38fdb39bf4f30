/*
 * Exercises the home screen's today, history and chart fragments against records written straight
 * into the database through DatabaseSingleton DAOs. setUp seeds a paired bracelet, metric units
 * and a stride length in preferences. Each test writes its sessions, steps and heart-rate samples,
 * then opens HomeActivity through the shared HomeActivityTest helpers and drives tabs, the date
 * picker and buttons. Assertions read the displayed text, progress bars and which fragment sits in
 * each container.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import static com.bribenia.gnc_fitness.ui.activity.HomeActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bribenia.gnc_fitness.DateRange;
import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.GoalDAO;
import com.bribenia.gnc_fitness.database.DAO.Models.Goals;
import com.bribenia.gnc_fitness.database.DAO.Models.HRM;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.activity.HomeActivity;
import com.bribenia.gnc_fitness.ui.activity.HomeActivityTest;
import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase.DateMode;
import com.bribenia.gnc_fitness.ui.fragments.chart.ChartDailyActivityFragment;
import com.bribenia.gnc_fitness.ui.fragments.chart.ChartHeartRateFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * One hour in milliseconds; session times below are offsets from local midnight in these
     * units.
     */
    private static final long H = 3600000L;
    private Application app;
    private HomeActivity home;
    /**
     * Counter that gives each Steps row a distinct id ("s0", "s1", ...), because rows are created
     * with explicit ids.
     */
    private int ids;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AccessPreferences.put(app, "bracelet.uuid", "AA:BB");
        AccessPreferences.put(app, "device.type", "ZENCRO");
        AccessPreferences.put(app, "measure_unit", "Metric");
        // The stride is 75 cm. Today's screen derives distance from steps, so 5000 steps show as
        // 3.75 km rather than the 4600 m stored on the row.
        AccessPreferences.put(app, "stride_length", 75f);
        // The lock flag is static, so it is cleared here to keep a locked state from an earlier
        // test out of this one.
        HomeActivity.m_bLocked = false;
    }

    private Calendar day(int daysAgo) {
        // Starts from local midnight today and moves back whole days, so fillDay offsets land at
        // fixed clock hours on that day.
        Calendar c = Converter.getBeginOfDay(Calendar.getInstance());
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return c;
    }

    private Session session(Session.Type type, long start, long end, double calories) throws Exception {
        Session s = new Session();
        s.setType(type);
        s.setDeviceId(0xaa + 0xbb);
        s.setStartTimeMillis(start);
        s.setEndTimeMillis(end);
        s.setCalories(calories);
        DatabaseSingleton.getDAO(Session.class).create(s);
        return s;
    }

    private void steps(Session.Type type, long start, long end, int count, int meters) throws Exception {
        Steps st = new Steps();
        st.setId("s" + ids++);
        // Every Steps row gets its own new session of the given type with zero calories, so steps
        // of different types never share a session.
        st.setSession(session(type, start, end, 0));
        st.setStartTimeMillis(start);
        st.setEndTimeMillis(end);
        st.setNumberOfSteps(count);
        st.setDistanceInMeter(meters);
        DatabaseSingleton.getDAO(Steps.class).create(st);
    }

    /** A day of 5000 steps (4.6 km on the device), a 7 h night and one heart-rate session. */
    private long fillDay(Calendar day) throws Exception {
        long d = day.getTimeInMillis();
        steps(Session.Type.Steps, d + 9 * H, d + 10 * H, 5000, 4600);
        // The sleep span runs from 00:30 to 07:30, seven hours, which the screens show as "7h 0m".
        steps(Session.Type.Sleep, d + H / 2, d + 7 * H + H / 2, 10, 0);
        // The heart-rate session lasts H / 6, ten minutes, which shows as "Total time: 00:10:00",
        // and it carries 12.5 calories.
        Session hr = session(Session.Type.HRM, d + 18 * H, d + 18 * H + H / 6, 12.5);
        String[] types = {"Warmup", "Aerobic", "Aerobic"};
        int[] rates = {100, 121, 141};
        // Three samples one second apart, one Warmup and two Aerobic, match the 00:00:01 and
        // 00:00:02 zone times on the detail screen. The rates average 362 / 3 = 120.67, shown
        // truncated as 120 bpm, with a maximum of 141.
        for (int i = 0; i < 3; i++) {
            HRM hrm = new HRM();
            hrm.setSession(hr);
            hrm.setDate(d + 18 * H + i * 1000);
            hrm.setType(types[i]);
            hrm.setHeartRate(rates[i]);
            DatabaseSingleton.getDAO(HRM.class).create(hrm);
        }
        return d;
    }

    @After
    public void tearDown() {
        HomeActivityTest.closeAll();
    }

    private void open() {
        home = HomeActivityTest.open();
    }

    private void click(int id) {
        HomeActivityTest.click(home, id);
    }

    private String text(int id) {
        return HomeActivityTest.text(home, id);
    }

    private int progress(int id) {
        return ((ProgressBar) home.findViewById(id)).getProgress();
    }

    private Fragment shown(int container) {
        return home.getSupportFragmentManager().findFragmentById(container);
    }

    private void showHistoryOf(Calendar day) {
        // Tab index 2 is the history tab; idle lets its fragment attach before the date picker is
        // looked up.
        home.mTabHost.setCurrentTab(2);
        idle();
        ((DatePicker) home.findViewById(R.id.historyDatePicker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // btnShowDay loads the picked day into the history fragments.
        click(R.id.btnShowDay);
    }

    @Test
    public void goalsShowTodayAndPastDaysAgainstTheirGoals() throws Exception {
        fillDay(day(0));
        Calendar past = day(3);
        // Four thousand steps three days back, in their own session and with no device distance.
        steps(Session.Type.Steps, past.getTimeInMillis() + H, past.getTimeInMillis() + 2 * H, 4000, 0);
        // The goal is committed as 8000 before the Goals row is built, so that day keeps a stored
        // goal of 8000 after the live goal moves to 10000.
        AccessPreferences.commit(app, "goal_steps", 8000);
        ((GoalDAO) DatabaseSingleton.getDAO(Goals.class)).createOrUpdateGoal(new Goals(app, past));
        AccessPreferences.commit(app, "goal_steps", 10000);
        open();

        // Tab 1 shows today's figures.
        home.mTabHost.setCurrentTab(1);
        idle();
        assertEquals("5000", text(R.id.stepsValue));
        // 5000 of 10000 steps is 50 percent.
        assertEquals("50% of goal(10000)", text(R.id.stepsPercentOfGoal));
        assertEquals("3.75 km", text(R.id.distanceValue));
        assertEquals(46, progress(R.id.distanceProgress));
        assertEquals("460.0 ", text(R.id.caloriesValue));
        assertEquals(92, progress(R.id.caloriesProgress));
        assertEquals("7h 0m", text(R.id.sleepTimeValue));
        // 7 h of an 8 h goal is 87.5 percent, shown truncated as 87%.
        assertEquals("87% of goal(8h 0m)", text(R.id.sleepTimePercentOfGoal));
        assertEquals("62%", text(R.id.activityLevelValue));

        showHistoryOf(past);
        assertTrue(shown(R.id.fragment) instanceof HistoryDailyActivityFragment);
        assertEquals("4000", text(R.id.stepsValue));
        // The past day is judged against its stored goal of 8000, not today's 10000, so its 4000
        // steps also read 50%.
        assertEquals("50% of goal(8000)", text(R.id.stepsPercentOfGoal));
    }

    @Test
    public void historyOfADayEnablesTheTabsItsDataFills() throws Exception {
        long d = fillDay(day(2));
        open();
        showHistoryOf(day(2));
        // Both tabs are enabled because the day holds sleep and heart-rate sessions.
        assertTrue(home.findViewById(R.id.SleepActivity).isEnabled());
        assertTrue(home.findViewById(R.id.heartRateActivity).isEnabled());

        click(R.id.SleepActivity);
        assertTrue(shown(R.id.fragment) instanceof HistorySleepActivityFragment);
        assertEquals("7h 0m", text(R.id.sleepTimeValue));
        DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
        assertEquals(time.format(new Date(d + H / 2)), text(R.id.sleepBedTime));
        assertEquals(time.format(new Date(d + 7 * H + H / 2)), text(R.id.sleepWakeTime));
        // The sync panel stays hidden while browsing history.
        assertFalse(home.findViewById(R.id.sync_panel).isShown());

        // btnNext moves to the following day, which has no records, so both tabs disable and sleep
        // reads 0h 0m.
        click(R.id.btnNext);
        assertFalse(home.findViewById(R.id.SleepActivity).isEnabled());
        assertFalse(home.findViewById(R.id.heartRateActivity).isEnabled());
        assertEquals("0h 0m", text(R.id.sleepTimeValue));

        // The calendar button replaces the whole tab content with the calendar fragment.
        click(R.id.btnCalendar);
        assertTrue(shown(android.R.id.tabcontent) instanceof HistoryCalendarFragment);
    }

    @Test
    public void heartRateSessionsOfTheDayOpenTheirDetail() throws Exception {
        fillDay(day(1));
        open();
        showHistoryOf(day(1));
        click(R.id.heartRateActivity);
        ListView list = (ListView) home.findViewById(android.R.id.list);
        // The day's single heart-rate session gives one list row.
        assertEquals(1, list.getCount());

        shadowOf(list).performItemClick(0);
        idle();
        assertTrue(shown(android.R.id.tabcontent) instanceof HeartRateTestFragment);
        assertEquals("120 bpm", text(R.id.average));
        assertEquals("141 bpm", text(R.id.max));
        assertEquals("12.5", text(R.id.calories));
        assertEquals("00:00:01", text(R.id.warm_up));
        assertEquals("00:00:02", text(R.id.aerobic));
        assertEquals("Total time: 00:10:00", text(R.id.session_time));
        // Back pops only the detail screen. It returns to the daily history with its heart-rate
        // fragment, and one back-stack entry remains.
        home.onBackPressed();
        idle();
        assertTrue(shown(android.R.id.tabcontent) instanceof HistoryDailyFragment);
        assertTrue(shown(R.id.fragment) instanceof HistoryHeartRateFragment);
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void dailyScreenSwitchesModesItsTabSupports() throws Exception {
        open();
        click(R.id.dailyActivityButton);
        assertTrue(shown(R.id.fragment) instanceof DailyActivityFragment);

        // Month mode swaps in a chart and labels it with the current month and year.
        click(R.id.modeMonth);
        assertTrue(shown(R.id.fragment) instanceof ChartDailyActivityFragment);
        assertEquals(new java.text.SimpleDateFormat("MMMM yyyy").format(new Date()), text(R.id.currentDate));
        click(R.id.heartRateActivity);
        assertTrue(shown(R.id.fragment) instanceof ChartHeartRateFragment);

        // Sleep has no year view: switching to it disables year mode and checks day mode.
        click(R.id.SleepActivity);
        assertTrue(shown(R.id.fragment) instanceof SleepActivityFragment);
        assertFalse(home.findViewById(R.id.modeYear).isEnabled());
        assertTrue(((android.widget.RadioButton) home.findViewById(R.id.modeDay)).isChecked());

        click(R.id.dailyActivity);
        click(R.id.stepsMonitor);
        assertTrue(shown(android.R.id.tabcontent) instanceof StepsMeasureFragment);
    }

    @Test
    public void rangesCoverTheDayMonthOrYearOfTheDate() {
        Calendar date = Calendar.getInstance();
        // set() leaves seconds and milliseconds from the current time, so matching exact midnights
        // shows the ranges truncate them.
        date.set(2024, Calendar.FEBRUARY, 10, 15, 30);
        // The rows are indexed by DateMode ordinal, so the enum's order Day, Month, Year matters.
        // Each end is the start of the next period, e.g. Feb 10 to Feb 11 2024.
        Calendar[][] expected = {
                {new java.util.GregorianCalendar(2024, 1, 10), new java.util.GregorianCalendar(2024, 1, 11)},
                {new java.util.GregorianCalendar(2024, 1, 1), new java.util.GregorianCalendar(2024, 2, 1)},
                {new java.util.GregorianCalendar(2024, 0, 1), new java.util.GregorianCalendar(2025, 0, 1)}};
        // The GregorianCalendar values use the default time zone, as Calendar.getInstance does, so
        // the comparison holds in any zone.
        for (DateMode mode : DateMode.values()) {
            DateRange range = new DateRange(mode, date).getRange();
            assertEquals(expected[mode.ordinal()][0].getTimeInMillis(), range.beginDate.getTimeInMillis());
            assertEquals(expected[mode.ordinal()][1].getTimeInMillis(), range.endDate.getTimeInMillis());
        }
        // The step range for a day keeps the hour of the given date, 15, instead of snapping to
        // midnight.
        assertEquals(15, new DateRange(DateMode.Day, date).getStepRange().beginDate.get(Calendar.HOUR_OF_DAY));
    }
}
