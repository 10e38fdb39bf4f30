/*
 * Exercises SessionDAO's queries against the real app database. Rows are built as sync builds
 * them: a Session for each span, with Steps rows hung on it through StepsDAO. Every time is an
 * offset from the start of one fixed day, given by at(). The pedometer is chosen by storing UUID
 * both in preferences and in GncUtils.pedometerUUID. Only sessions with the DEVICE id count as the
 * pedometer's, so the rows with device id 5 show which rows the queries must leave out. The tests
 * cover day sums and activity percentages, the noon-to-noon sleep window, and how awake breaks and
 * sleep time are counted.
 */
package com.bribenia.gnc_fitness.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.GoalDAO;
import com.bribenia.gnc_fitness.database.DAO.Models.Goals;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DAO.StepsDAO;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.CaloriesProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.DistanceProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.StepsProvider;
import com.zalbefen.bledevice.GncUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * SessionDAO's sums and sleep rules on the app's database (opened by GNCApplication), with rows
 * written through the DAOs as sync does.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionDAOTest {
    private static final String UUID = "0A:1B";
    /**
     * Equals the sum of the two hex groups of UUID, 10 + 27 = 37; rows with any other id, such as
     * 5 below, stay out of the pedometer's sums and sleep lists.
     */
    private static final int DEVICE = 0x0A + 0x1B;
    private static final long MIN = 60 * 1000;

    private Context ctx;
    private SessionDAO sessions;
    private StepsDAO steps;
    private Calendar day;
    private int stepsId;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Set in both places because the DAO code may read either the preference or the static
        // field.
        AccessPreferences.put(ctx, "bracelet.uuid", UUID);
        GncUtils.pedometerUUID = UUID;
        sessions = DatabaseSingleton.getDAO(Session.class);
        steps = (StepsDAO) DatabaseSingleton.getDAO(Steps.class);
        day = Calendar.getInstance();
        // A fixed day keeps the results independent of when the test runs; getBeginOfDay then
        // moves it to midnight, so at() offsets count from the day's start.
        day.set(2024, Calendar.MARCH, 5);
        day = Converter.getBeginOfDay(day);
    }

    @After
    public void tearDown() {
        // pedometerUUID is static, so it is reset here so that later tests in the same JVM do not
        // inherit this pedometer.
        GncUtils.pedometerUUID = "0";
    }

    private long at(int dayOffset, int hour, int minute) {
        // Offsets are in minutes from the day's midnight: at(1, 11, 50) is (24 + 11) × 60 + 50 =
        // 2150 minutes after it.
        return day.getTimeInMillis() + ((dayOffset * 24L + hour) * 60 + minute) * MIN;
    }

    private Session session(Session.Type type, int device, long start, long end) throws Exception {
        Session s = new Session();
        s.setType(type);
        s.setDeviceId(device);
        s.setStartTimeMillis(start);
        s.setEndTimeMillis(end);
        sessions.create(s);
        return s;
    }

    private void steps(Session s, long start, int count, int meters) throws Exception {
        Steps st = new Steps();
        // The counter makes the id unique even for two rows with the same start, because
        // createOrUpdate would otherwise overwrite the earlier row.
        st.setId(UUID + "_" + start + "_" + stepsId++);
        st.setSession(s);
        st.setStartTimeMillis(start);
        // Every steps row spans ten minutes, which is where the 20-minute time taken and the awake
        // gaps below come from.
        st.setEndTimeMillis(start + 10 * MIN);
        st.setNumberOfSteps(count);
        st.setDistanceInMeter(meters);
        steps.createOrUpdate(st);
    }

    /** Ten-minute sleep sessions back to back from start. */
    private void sleep(long start, int slots) throws Exception {
        // Each slot is its own Sleep session with the DEVICE id; four slots from 11:40 cover 11:40
        // to 12:20.
        for (int i = 0; i < slots; i++)
            session(Session.Type.Sleep, DEVICE, start + i * 10 * MIN, start + (i + 1) * 10 * MIN);
    }

    @Test
    public void periodSumsAndDayActivity() throws Exception {
        Session walk = session(Session.Type.Steps, DEVICE, at(0, 10, 0), at(0, 11, 0));
        steps(walk, at(0, 10, 0), 500, 400);
        steps(walk, at(0, 10, 10), 300, 240);
        // This row belongs to device 5 and the next one to the following day, so the sums below
        // leave both out.
        steps(session(Session.Type.Steps, 5, at(0, 12, 0), at(0, 13, 0)), at(0, 12, 0), 1000, 800);
        steps(session(Session.Type.Steps, DEVICE, at(1, 10, 0), at(1, 11, 0)), at(1, 10, 0), 9000, 7000);
        Calendar begin = day, end = Converter.getEndOfDay(day);

        // Steps, distance and time count only the pedometer's rows of the day.
        assertEquals(800, sessions.getStepsInPeriod(begin, end));
        assertEquals(640, sessions.getDistanceInPeriod(begin, end));
        assertEquals(20 * MIN, sessions.getTimeTakenInPeriod(begin, end));
        // Vidonn calories: 100 per km of all the day's rows, (640 + 800) m -> 144.
        assertEquals(144.0, sessions.getCaloriesFromPeriod(ctx, Session.Type.Steps, begin, end), 1e-9);

        // These providers set the goals in force when a Goals row is built from the context: 1000
        // steps, 100 calories and a distance of 1.
        new StepsProvider(ctx).save(1000);
        new CaloriesProvider(ctx).save(100);
        new DistanceProvider(ctx).save(1f);
        GoalDAO goals = DatabaseSingleton.getDAO(Goals.class);
        goals.createOrUpdateGoal(new Goals(ctx, day));
        // A second save for the same day must update the row, not add one, which countOf checks
        // below.
        goals.createOrUpdateGoal(new Goals(ctx, day));
        // Changed after the day's goal row exists, to show that the day keeps the goal that was
        // stored, not the current setting.
        new StepsProvider(ctx).save(5000);
        // The day keeps its stored goals: steps 80%, distance 64%, calories 144% -> 100; (80+64+100)/3.
        assertEquals(1, goals.countOf());
        assertEquals(81, sessions.getDayActivity(ctx, begin, end));
        // A period with no active day averages to 0.
        Calendar empty = Converter.getNextDay(Converter.getNextDay(day));
        // The day two days on has no rows at all.
        assertEquals(0.0, sessions.getYearActivity(ctx, empty, Converter.getNextDay(empty)), 0);
    }

    @Test
    public void sleepWindowRunsFromNoonToNoon() throws Exception {
        sleep(at(0, 11, 40), 4);   // previous night, carried over into this window: dropped
        // Two slots, 23:00 to 23:20, inside the window.
        sleep(at(0, 23, 0), 2);
        sleep(at(1, 11, 50), 3);   // runs on past the window end: followed
        // Starts at 12:40, after the followed run ended at 12:20, so it is not part of this night.
        sleep(at(1, 12, 40), 1);
        // A sleep row from device 5 inside the window, which must be left out.
        session(Session.Type.Sleep, 5, at(0, 22, 0), at(0, 22, 10));

        List<Session> night = sessions.getSleepSessionsForDayZalbeFen(ctx, day);
        List<Long> starts = new ArrayList<>();
        for (Session s : night)
            starts.add(s.getStartTimeMillis());
        List<Long> expected = new ArrayList<>();
        for (long t : new long[]{at(0, 23, 0), at(0, 23, 10), at(1, 11, 50), at(1, 12, 0), at(1, 12, 10)})
            expected.add(t);
        assertEquals(expected, starts);
        // Five ten-minute slots make 50 minutes.
        assertEquals(50 * MIN, sessions.getSleepDurationForDateInMillis(ctx, day));

        Calendar begin = Calendar.getInstance(), end = Calendar.getInstance();
        // Of the runs 23:00–23:20 and 11:50–12:20, the 30-minute one is longest, so begin and end
        // are set to it.
        assertTrue(sessions.getLargestSleepSession(night, begin, end));
        assertEquals(at(1, 11, 50), begin.getTimeInMillis());
        assertEquals(at(1, 12, 20), end.getTimeInMillis());
    }

    @Test
    public void awakeTimesCountBreaksBetweenSleepRows() throws Exception {
        // One Sleep session from 01:00 to 02:00 on the next day; its steps rows start at 01:00,
        // 01:10 and 01:40.
        Session night = session(Session.Type.Sleep, DEVICE, at(1, 1, 0), at(1, 2, 0));
        steps(night, at(1, 1, 0), 5, 0);
        steps(night, at(1, 1, 10), 0, 0);
        steps(night, at(1, 1, 40), 40, 0);
        // A walk between the sleep rows is not a sleep row.
        steps(session(Session.Type.Steps, DEVICE, at(1, 1, 25), at(1, 1, 35)), at(1, 1, 25), 60, 50);

        // The 01:10 row ends at 01:20 and the next sleep row starts at 01:40, which gives the
        // single break; the range of two days covers this night.
        assertEquals(1, sessions.getAwakeTimes(day, Converter.getNextDay(Converter.getNextDay(day))));

        // On the ZalbeFen set the night counts once, though two of its rows are under the deep-sleep bound.
        Context zalbeFen = new ContextWrapper(ctx) {
            @Override
            public Resources getResources() {
                Resources r = ctx.getResources();
                return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public int getInteger(int id) {
                        return id == R.integer.device_set ? GncUtils.DeviceSet.ZalbeFen.ordinal() : super.getInteger(id);
                    }
                };
            }
        };
        // 60 minutes is the session's own 01:00 to 02:00 span, not the sum of its rows.
        assertEquals(60 * MIN, sessions.getDurationSleepInPeriodMillis(zalbeFen, day, Converter.getNextDay(Converter.getNextDay(day))));
    }
}
