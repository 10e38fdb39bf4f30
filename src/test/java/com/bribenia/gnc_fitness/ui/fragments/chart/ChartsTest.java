/*
 * Checks the bar charts the daily screen hands to its chart view. Each test seeds sessions at
 * 00:10 today, opens HomeActivity on the daily screen, picks a tab and period, then inspects the
 * last barChartSetData event the chart was sent. Taps are simulated by dispatching coronaView
 * events with an x value and reading the red label the fragment shows. Bars are keyed by Double x
 * values: 1 for the first hour of a day, the day of month for a month chart, and the month plus
 * one for a year chart.
 */
package com.bribenia.gnc_fitness.ui.fragments.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.Settings;
import com.bribenia.gnc_fitness.database.DAO.Models.HRM;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.activity.HomeActivity;
import com.zalbefen.bledevice.GncUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
    /**
     * setUp moves this to 00:10 today, so seeded records fall in the first hour, on today's date,
     * and inside every day, month and year range.
     */
    private final Calendar today = Calendar.getInstance();
    private HomeActivity activity;

    @Before
    public void setUp() {
        // These statics are assigned before any activity is built, since static fields keep their
        // values from one test to the next.
        GncUtils.pedometerUUID = "0";
        Settings.startTestService = false;
        AccessPreferences.commit(RuntimeEnvironment.getApplication(), "bracelet.uuid", "0");
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 10);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
    }

    private Session session(Session.Type type, long minutes) throws Exception {
        Session session = new Session();
        session.setType(type);
        session.setDeviceId(0);
        session.setStartTimeMillis(today.getTimeInMillis());
        // The end time is the start plus the minutes converted to milliseconds.
        session.setEndTimeMillis(today.getTimeInMillis() + minutes * 60000);
        DatabaseSingleton.getDAO(Session.class).create(session);
        return session;
    }

    private static void idle(long millis) {
        // Runs main-looper tasks due within the given time; 0 runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the daily screen from the home tab, then clicks the given tab, date mode and toggles. */
    private PeriodBarChartFragment open(int... ids) {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.dailyActivityButton).performClick();
        idle(0);
        for (int id : ids)
            activity.findViewById(id).performClick();
        idle(0);
        // The extra 500 ms lets delayed chart work post its data before the fragment is read.
        idle(500);
        // The cast fails if the chosen tab puts anything other than a PeriodBarChartFragment in
        // R.id.fragment.
        return (PeriodBarChartFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> lastData(PeriodBarChartFragment chart) {
        // sentEvents records every event pushed to the chart view. Only the newest counts, and it
        // must be a data update whose payload is under otherKey.
        List<Hashtable<Object, Object>> sent = chart.chart.sentEvents;
        Hashtable<Object, Object> event = sent.get(sent.size() - 1);
        assertEquals("barChartSetData", event.get("name"));
        return (Map<Object, Object>) event.get("otherKey");
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> bars(Map<Object, Object> data) {
        return (Map<Object, Object>) data.get("bars");
    }

    private static String tap(PeriodBarChartFragment chart, double x) {
        Hashtable<Object, Object> xy = new Hashtable<Object, Object>();
        xy.put("xLabel", x);
        Hashtable<Object, Object> event = new Hashtable<Object, Object>();
        event.put("name", "coronaView");
        event.put("data", xy);
        // A coronaView event with an xLabel is how the chart reports a tapped bar, and the
        // fragment must answer by making its red label visible.
        chart.chart.dispatchEvent(event);
        idle(0);
        TextView label = chart.getRedLabelTextView();
        assertEquals(View.VISIBLE, label.getVisibility());
        return label.getText().toString();
    }

    private void steps() throws Exception {
        Steps steps = new Steps();
        // A fixed id is enough because each test makes at most one Steps row.
        steps.setId("0_1");
        steps.setSession(session(Session.Type.Steps, 10));
        steps.setStartTimeMillis(today.getTimeInMillis());
        steps.setEndTimeMillis(today.getTimeInMillis() + 600000);
        steps.setNumberOfSteps(1234);
        steps.setDistanceInMeter(2500);
        DatabaseSingleton.getDAO(Steps.class).create(steps);
    }

    @Test
    public void dailyDayChartSendsOneBarPerHourAndLabelsTheTappedHour() throws Exception {
        steps();
        PeriodBarChartFragment chart = open(R.id.dailyActivity, R.id.modeDay, R.id.chartToggle);
        activity.findViewById(R.id.steps).performClick();
        idle(0);

        Map<Object, Object> data = lastData(chart);
        assertEquals(24, bars(data).size());
        // Keys are Double, so x is declared double; an int would box to Integer and miss the map
        // entry. Hour 0 is bar 1.
        double x = 1;
        assertEquals(1234.0, ((Map<?, ?>) bars(data).get(x)).get("y"));
        // The hour label shows the bar's start, 00:00, not the 00:10 record time.
        assertEquals(new SimpleDateFormat("MMM d, '00:00'").format(today.getTime()) + " - 1234 steps", tap(chart, x));
    }

    @Test
    public void dailyMonthChartSendsOneBarPerDayAndLabelsTheTappedDay() throws Exception {
        steps();
        PeriodBarChartFragment chart = open(R.id.dailyActivity, R.id.modeMonth);
        // Month mode opens on the percent chart, and choosing steps switches it to plain values.
        assertEquals("percent", lastData(chart).get("chartType"));
        tap(chart, today.get(Calendar.DAY_OF_MONTH));
        activity.findViewById(R.id.steps).performClick();
        idle(0);

        assertTrue(((RadioButton) activity.findViewById(R.id.steps)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.activity_level)).isChecked());
        Map<Object, Object> data = lastData(chart);
        assertEquals("usual", data.get("chartType"));
        // There is one bar per day of the current month, 28 to 31.
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), bars(data).size());
        double x = today.get(Calendar.DAY_OF_MONTH);
        assertEquals(1234.0, ((Map<?, ?>) bars(data).get(x)).get("y"));
        assertEquals(new SimpleDateFormat("MMM d").format(today.getTime()) + " - 1234 steps", tap(chart, x));
    }

    /** A workout today averaging 75 bpm. */
    private void heartRates() throws Exception {
        // A thirty-minute session with two samples of 70 and 80, which average 75.
        Session session = session(Session.Type.HRM, 30);
        for (int bpm : new int[]{70, 80}) {
            HRM hrm = new HRM();
            hrm.setSession(session);
            hrm.setDate(today.getTimeInMillis());
            hrm.setHeartRate(bpm);
            DatabaseSingleton.getDAO(HRM.class).create(hrm);
        }
    }

    @Test
    public void heartRateYearChartSendsOneBarPerMonthAndLabelsTheTappedMonth() throws Exception {
        heartRates();
        PeriodBarChartFragment chart = open(R.id.heartRateActivity, R.id.modeYear);

        Map<Object, Object> data = lastData(chart);
        assertEquals(12, bars(data).size());
        // Calendar.MONTH is zero-based, so the month's bar key is MONTH + 1.
        double x = today.get(Calendar.MONTH) + 1;
        Map<?, ?> bar = (Map<?, ?>) bars(data).get(x);
        assertEquals(75.0, bar.get("y"));
        int green = activity.getResources().getColor(R.color.heart_rate_indicator_under_state_green);
        // (green >> 8) & 0xFF is the green channel of the colour resource, and it must appear at
        // index 2 of the bar's color1.
        assertEquals((green >> 8) & 0xFF, ((Map<?, ?>) bar.get("color1")).get(2));
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(today.getTime()) + " - 75 bpm", tap(chart, x));

        Hashtable<Object, Object> touchUp = new Hashtable<Object, Object>();
        touchUp.put("message", "touch-up");
        // A touch-up message hides the label again, leaving it INVISIBLE rather than GONE.
        chart.chart.dispatchEvent(touchUp);
        idle(0);
        assertEquals(View.INVISIBLE, chart.getRedLabelTextView().getVisibility());
    }

    @Test
    public void aBraceletWithDailyRecordsGetsNoHourlyChart() {
        AccessPreferences.commit(RuntimeEnvironment.getApplication(), "device.type", "VICRO");
        open(R.id.dailyActivity, R.id.modeDay, R.id.chartToggle);
        // With this device type, day mode is disabled and the screen falls back to month.
        assertFalse(activity.findViewById(R.id.modeDay).isEnabled());
        assertTrue(((RadioButton) activity.findViewById(R.id.modeMonth)).isChecked());
    }

    @Test
    public void workoutBarsArePercentOfTheCriticalHeartRateOnAColouredPercentChart() throws Exception {
        heartRates();
        // With a critical rate of 150, the 75 bpm average becomes 75 / 150 = 50 percent.
        AccessPreferences.commit(RuntimeEnvironment.getApplication(), "critical_heart_rate", 150);
        PeriodBarChartFragment chart = open(R.id.heartRateActivity, R.id.modeMonth);
        // The heart-rate month chart starts without the coloured background; the workout button
        // turns it on and switches to the percent chart.
        assertEquals(Boolean.FALSE, lastData(chart).get("isColoredBackground"));
        activity.findViewById(R.id.workout).performClick();
        idle(0);

        Map<Object, Object> data = lastData(chart);
        assertEquals("percent", data.get("chartType"));
        assertEquals(Boolean.TRUE, data.get("isColoredBackground"));
        double x = today.get(Calendar.DAY_OF_MONTH);
        assertEquals(50.0, ((Map<?, ?>) bars(data).get(x)).get("y"));
        assertEquals(new SimpleDateFormat("MMM d").format(today.getTime()) + " - 50 %", tap(chart, x));
    }
}
