/*
 * Data-access object for Session rows, built on ORMLite's BaseDaoImpl, that turns stored sessions
 * and their joined steps and hrm rows into activity, calorie, sleep and heart-rate figures, mostly
 * through raw SQL aggregates run with queryRawValue. Device filters come from the "bracelet.uuid"
 * or "device.heart_rate.uuid" preferences, or from GncUtils.pedometerUUID, each split on ':' and
 * passed to GncUtils.getDeviceId. Sleep lookups use noon-to-noon windows and stitch on sessions
 * that abut the window edges, so one night is reported whole. Day activity combines steps,
 * distance and calories against the day's Goals inside one transaction, and the year methods
 * repeat the per-day calls over a range. The only shared state is the goalDAO field;
 * getLargestSleepSession writes its result into the Calendars it is given.
 */
package com.bribenia.gnc_fitness.database.DAO;

import android.content.Context;
import android.util.Log;

import com.bribenia.gnc_fitness.database.DAO.Models.Goals;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.zalbefen.bledevice.GncUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO for Session entities keyed by an Integer id; every query below runs against the session
 * table, alone or joined with steps or hrm.
 */
public class SessionDAO extends BaseDaoImpl<Session, Integer> {
    /**
     * Length of one sleep slot in milliseconds (10 × 60 × 1000 = 600,000). Dividing a window by it
     * gives the largest number of sleep sessions that fit: a 24-hour window holds 144.
     */
    final static int SLEEP_SESSION_LENGTH = 10 * 60 * 1000;
    /**
     * The ZalbeFen branch of getDurationSleepInPeriodMillis uses this as an exclusive upper bound
     * on steps per row.
     */
    public static final int STEPS_DEEP_SLEEP = 30;
    public static final int STEPS_LIGHT_SLEEP = 100;
    /**
     * Obtained from DatabaseSingleton when this DAO is constructed; DayActivityCallable reads each
     * day's goals through it.
     */
    private final GoalDAO goalDAO = DatabaseSingleton.getDAO(Goals.class);

    /**
     * Passes the connection source and entity class straight to BaseDaoImpl; no other setup is
     * done here.
     */
    public SessionDAO(ConnectionSource connectionSource, Class<Session> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Total metres from steps rows whose own start and end both lie inside the bounds (both
     * inclusive), counting only rows whose parent session has type Steps and belongs to the device
     * derived from GncUtils.pedometerUUID.
     */
    public long getDistanceInPeriod(Calendar beginDate, Calendar endDate) throws SQLException {
        Session.Type type = Session.Type.Steps;

        // The inner join keeps only steps rows with a matching session, so the type and device
        // filters apply through the parent session.
        String query = "SELECT SUM(distanceInMeter) " +
                "FROM steps INNER JOIN session ON steps.session_id = session.id " +
                "WHERE steps.startTimeMillis >= ? AND steps.endTimeMillis <= ? AND session.type = ? AND session.deviceId = ?";
        long distanceInMeter = queryRawValue(
                query,
                String.valueOf(GncUtils.toCorrectMillis(beginDate.getTimeInMillis())),
                String.valueOf(GncUtils.toCorrectMillis(endDate.getTimeInMillis())),
                type.toString(),
                String.valueOf(GncUtils.getDeviceId(GncUtils.pedometerUUID.split(":")))
        );

        return distanceInMeter;
    }

    /**
     * Runs DayActivityCallable in one ORMLite transaction, so its reads of steps, distance,
     * calories and goals share a connection; an exception inside the callable rolls the
     * transaction back and propagates to the caller.
     */
    public int getDayActivity(Context context, Calendar startDate, Calendar endDate) throws SQLException {
        return TransactionManager.callInTransaction(getConnectionSource(), new DayActivityCallable(context, startDate, endDate));
    }

    /**
     * Walks day by day from begin while the day is before end. It averages only over days with
     * positive activity: 60, 0 and 90 give 150 / 2 = 75.0; with none it gives 0.
     */
    public double getYearActivity(Context context, Calendar begin_of_period_for_sum, Calendar end_of_period_for_sum) throws SQLException {
        // Cloned because the loop advances it with add(); without the clone the caller's begin
        // Calendar would be moved to the end of the range.
        Calendar sum_time = (Calendar) begin_of_period_for_sum.clone();
        int sum_by_year = 0;
        int days_sum = 0;
        while (sum_time.before(end_of_period_for_sum)) {
            // Each day is scored by its own transactional getDayActivity call, from sum_time to
            // the next day as given by Converter.getNextDay.
            int current_sum = getDayActivity(context, sum_time, Converter.getNextDay(sum_time));
            if (current_sum > 0) {
                days_sum++;
            }
            sum_by_year += current_sum;
            sum_time.add(Calendar.DATE, 1);
        }
        return days_sum == 0 ? 0 : ((double) sum_by_year) / days_sum;
    }

    /**
     * Sums getCaloriesFromPeriod day by day from begin while the day is before end. Unlike
     * getYearActivity it keeps zero days and returns the plain total, not an average: days with
     * 200, 0 and 300 give 500.
     */
    public double getYearCalories(Context context, Session.Type type, Calendar begin_of_period_for_sum, Calendar end_of_period_for_sum) throws SQLException {
        Calendar sum_time = (Calendar) begin_of_period_for_sum.clone();
        double sum_by_year = 0;
        // sum_time is a clone, so the add() below leaves the caller's Calendar untouched.
        while (sum_time.before(end_of_period_for_sum)) {
            double current_sum = getCaloriesFromPeriod(context, type, sum_time, Converter.getNextDay(sum_time));
            sum_by_year += current_sum;
            sum_time.add(Calendar.DATE, 1);
        }
        return sum_by_year;
    }

    /**
     * Clamps a percentage into 0..100 so one overshooting goal cannot push the daily average past
     * 100: -5 becomes 0, 130 becomes 100, 42 stays 42.
     */
    private int getValidPercent(int percent) {
        int validPercent = percent;
        if (validPercent < 0) {
            validPercent = 0;
        } else if (validPercent >= 100) {
            validPercent = 100;
        }
        return validPercent;
    }

    /**
     * Inner (non-static) class so call() can reach the enclosing DAO's query methods and its
     * goalDAO field. The three fields hold the constructor arguments unchanged; startDate also
     * selects which day's goals apply.
     */
    class DayActivityCallable implements Callable<Integer> {
        Context context;
        Calendar startDate;
        Calendar endDate;

        public DayActivityCallable(Context context, Calendar startDate, Calendar endDate) {
            this.context = context;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        /**
         * Scores a day as the mean of three clamped goal percentages. Example: 7,500 steps against
         * 10,000 gives 75; 4,200 m against 6 km gives 70; calories at 40% of goal gives 40; (75 +
         * 70 + 40) / 3 = 61 with integer division.
         */
        @Override
        public Integer call() throws Exception {
            long numberOfSteps = getStepsInPeriod(startDate, endDate);
            long distance = getDistanceInPeriod(startDate, endDate);
            double calories = getCaloriesFromPeriod(context, Session.Type.Steps, startDate, endDate);

            // Goals are looked up for the start day only, even when the period spans more than one
            // day.
            Goals goals = goalDAO.getGoalsForDay(context, startDate);
            // Long integer division happens before the rounding, so fractions are dropped: 7,499
            // steps against a goal of 10,000 gives 749,900 / 10,000 = 74.
            int stepsPercent = Math.round((100 * numberOfSteps) / goals.getSteps());
            // Distance is in metres; 100 × metres / 1000 is evaluated in long arithmetic first
            // (4,209 m gives 420), then divided by the goal in km (420 / 6.0 = 70).
            int distancePercent = Math.round((100 * distance / 1000) / goals.getDistance());
            // Calories are a double here, so this one is rounded to the nearest whole percent
            // rather than truncated.
            int caloriesPercent = (int) Math.round((100 * calories) / goals.getCalories());

            // The sum of three ints is divided by 3 as an int, so the remainder is dropped before
            // Math.round sees it: 100 + 70 + 41 = 211 gives 70.
            int averagePercent = Math.round(
                    (getValidPercent(stepsPercent) + getValidPercent(distancePercent) + getValidPercent(caloriesPercent)) / 3
            );

            return averagePercent;
        }
    }

    /**
     * Sleep sessions of the bracelet device whose start lies within the calendar day from
     * Converter.getBeginOfDay to Converter.getEndOfDay, both ends inclusive through BETWEEN.
     * Returns null when the query throws an SQLException.
     */
    public List<Session> getSleepSessionsForDay(Context context, Calendar date){
        // An absent preference is read as the empty string and still goes through split and
        // GncUtils.getDeviceId.
        String deviceId = AccessPreferences.get(context, "bracelet.uuid", "");

        List<Session> sessions = null;

        try {
            sessions = this.queryBuilder()
                    .where().eq("deviceId", GncUtils.getDeviceId(deviceId.split(":")))
                    .and().eq("type", Session.Type.Sleep)
                    .and().between("startTimeMillis", Converter.getBeginOfDay(date).getTimeInMillis() , Converter.getEndOfDay(date).getTimeInMillis())
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return sessions;
    }

    /**
     * Sums end minus start over the night returned by getSleepSessionsForDayZalbeFen, which
     * includes any sessions stitched on past the noon window end. Returns 0 when that list is null
     * or empty.
     */
    public long getSleepDurationForDateInMillis(Context context, Calendar date){
        long durationMillis = 0;
        List<Session> sessions = getSleepSessionsForDayZalbeFen(context, date);

        if(sessions == null || sessions.isEmpty()){
            return 0;
        }

        for(Session session : sessions){
            durationMillis += session.getEndTimeMillis()-session.getStartTimeMillis();
        }

        return durationMillis;
    }

    /**
     * Sums the durations of the steps rows inside the day's sleep sessions whose step count falls
     * within the range. The lower bound is inclusive only when minSteps is 0, so ranges 0..30 and
     * 30..100 cover 0–30 and 31–100 and a row with exactly 30 steps is counted once.
     */
    public long getSleepDurationForDateInMillisWithStepsRange(Context context, Calendar date, int minSteps, int maxSteps){
        long durationMillis = 0;
        List<Session> sessions = getSleepSessionsForDayZalbeFen(context, date);

        if(sessions == null || sessions.isEmpty()){
            return 0;
        }

        // One Calendar is reused across all rows; it only formats the row start time for the debug
        // log.
        Calendar c = Calendar.getInstance();

        for(Session session : sessions){

            List<Steps> stepsList = session.getSteps();

            for(Steps steps : stepsList){
                // Example with minSteps 30 and maxSteps 100: a row of 30 is skipped, a row of 31
                // is kept, a row of 100 is kept, a row of 101 is skipped.
                if(((minSteps == 0 && steps.getNumberOfSteps() >= minSteps) || (minSteps > 0 && steps.getNumberOfSteps() > minSteps)) &&
                        (steps.getNumberOfSteps() <= maxSteps)){
                    c.setTimeInMillis(steps.getStartTimeMillis());
                    Log.d("SessionDAO", String.format("Steps for %s -> %d", c.getTime().toString(), steps.getNumberOfSteps()));
                    durationMillis += steps.getEndTimeMillis()-steps.getStartTimeMillis();
                }

            }

        }

        return durationMillis;
    }

    /**
     * True only when getSleepSessionsForDayZalbeFen returns a non-empty list. Its null results
     * (query failure, or a window that is wholly a continuation of the previous night) count as no
     * sleep.
     */
    public boolean hasSleepSessions(Context context, Calendar date) {
        List<Session> sessions = getSleepSessionsForDayZalbeFen(context, date);

        if (sessions == null || sessions.isEmpty()) {
            return false;
        }

        return true;
    }

    /*
     * Returns true if at least one session exists, false - otherwise
     */
    public boolean hasHrmSessions(Context context, Calendar date){
        // The sessions come from getHrmSessionsForDay; its null on SQLException is treated the
        // same as no sessions.
        List<Session> sessions = getHrmSessionsForDay(context, date);
        if(sessions == null || sessions.isEmpty()){
            return false;
        }
        return true;
    }

    /**
     * Splits the list into runs of back-to-back sessions, where each starts exactly where the
     * previous one ended, then writes the start and end of the longest run into begin and end and
     * returns true. Returns false, touching neither Calendar, when the list is null or empty. The
     * list is scanned in the order given, so it must already be sorted by start time. Example:
     * 22:00–22:10, 22:10–22:20, 23:00–23:10 give runs of 20 and 10 minutes, so begin becomes 22:00
     * and end 22:20.
     */
    public boolean getLargestSleepSession(List<Session> sessions, Calendar begin, Calendar end) {
        if(sessions == null || sessions.isEmpty()) return false;

        List<Session> startSessions = new ArrayList<>();
        HashMap<Session, Session> runEnds = new HashMap<>();

        // startSessions holds the first session of each run; runEnds maps each run's first session
        // to its last.
        Session startSession = sessions.get(0);
        startSessions.add(startSession);

        Session s;
        Session previous = startSession;

        for (int i = 1; i < sessions.size(); i++) {
            s = sessions.get(i);
            // A gap closes the current run, whose last session is previous, and s opens a new one.
            if(s.getStartTimeMillis()!=previous.getEndTimeMillis()){
                runEnds.put(startSessions.get(startSessions.size()-1), previous);
                startSessions.add(s);
            }
            previous = s;
        }

        // The loop only closes a run when a gap follows it, so the final run is closed here; in
        // both branches its first session is the last entry of startSessions.
        if (startSessions.size() == 1) {
            runEnds.put(startSession, previous);
        }else {
            runEnds.put(startSessions.get(startSessions.size()-1), previous);
        }

        // maxSession starts at 0 and the comparison is strict, so only a run with positive length
        // can be chosen.
        long maxSession = 0;
        Session maxSessionStart = null;
        Session runStart;

        Calendar st = Calendar.getInstance();
        Calendar en = Calendar.getInstance();

        // HashMap iteration order is unspecified, so when two runs have the same length either may
        // be the one reported.
        for (Iterator<Session> iterator = runEnds.keySet().iterator(); iterator.hasNext(); ) {
            runStart = iterator.next();
            s = runEnds.get(runStart);

            st.setTimeInMillis(runStart.getStartTimeMillis());
            en.setTimeInMillis(s.getEndTimeMillis());

            Log.d("", String.format("Sleep session: (%s - %s)", st.getTime().toString(), en.getTime().toString()));

            long length = s.getEndTimeMillis() - runStart.getStartTimeMillis();
            if (length > maxSession) {
                maxSession = length;
                maxSessionStart = runStart;
            }
        }

        // begin and end are output parameters; the caller's Calendars are overwritten with the
        // longest run's bounds.
        begin.setTimeInMillis(maxSessionStart.getStartTimeMillis());
        end.setTimeInMillis(runEnds.get(maxSessionStart).getEndTimeMillis());

        return true;
    }

    /**
     * HRM sessions of the heart-rate device starting in [midnight of date, midnight of the next
     * day − 1 ms]. Returns null when the query throws an SQLException.
     */
    public List<Session> getHrmSessionsForDay(Context context, Calendar date){
        List<Session> sessions = null;

        String deviceId = AccessPreferences.get(context, "device.heart_rate.uuid", "");

        try {
            int deviceIdInt = GncUtils.getDeviceId(deviceId.split(":"));
            Calendar begin_of_day = Converter.getBeginOfDay(date);
            // The end is the start of the next day, and 1 ms is subtracted in the query, so a
            // session starting exactly at the next midnight belongs to the following day.
            Calendar end_of_day = Converter.getBeginOfDay(Converter.getNextDay(date));

            sessions = this.queryBuilder()
                    .where().eq("deviceId", deviceIdInt)
                    .and().eq("type", Session.Type.HRM)
                    .and().between("startTimeMillis", begin_of_day.getTimeInMillis() , end_of_day.getTimeInMillis()-1)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sessions;
    }

    /**
     * Returns one night of sleep for the bracelet device: sessions starting in the window from
     * noon of day to just before noon of the next day, sorted by start. The leading run that
     * continues the previous window is removed, and sessions chained past the window end are
     * appended. Returns null on SQLException, when the window is entirely a continuation of the
     * previous night, or when trimming leaves nothing.
     */
    public List<Session> getSleepSessionsForDayZalbeFen(Context context, Calendar day){
        String deviceId = AccessPreferences.get(context, "bracelet.uuid", "");

        try {
            int deviceIdInt = GncUtils.getDeviceId(deviceId.split(":"));
            Calendar begin_of_day = Converter.getBeginOfDay(day);
            Calendar end_of_day = Converter.getBeginOfDay(Converter.getNextDay(day));

            // The window runs from noon to noon, so a night that crosses midnight falls into a
            // single window.
            begin_of_day.set(Calendar.HOUR_OF_DAY, 12);
            end_of_day.set(Calendar.HOUR_OF_DAY, 12);

            // Number of 10-minute slots in the window, 144 for 24 hours; a window with that many
            // sessions is fully covered.
            long maxSessionsInPeriod = (end_of_day.getTimeInMillis()-begin_of_day.getTimeInMillis())/SLEEP_SESSION_LENGTH;

            // True when some sleep session ends exactly at this window's noon start, which means
            // the previous window's night runs into this one.
            boolean previousFullDayExists = queryRawValue("SELECT COUNT(*) FROM session WHERE endTimeMillis = ? AND deviceId = ? AND type = ?",
                    String.valueOf(begin_of_day.getTimeInMillis()), String.valueOf(deviceIdInt), Session.Type.Sleep.toString())>0;
            // True when some sleep session starts exactly at this window's noon end, which means
            // the night continues into the next window.
            boolean nextFullDayExists = queryRawValue("SELECT COUNT(*) FROM session WHERE startTimeMillis = ? AND deviceId = ? AND type = ?",
                    String.valueOf(end_of_day.getTimeInMillis()), String.valueOf(deviceIdInt), Session.Type.Sleep.toString())>0;

            // The ascending order by start time is what the leading trim and the last-element
            // check below depend on.
            List<Session> sessions = this.queryBuilder().orderBy("startTimeMillis", true)
                    .where().eq("deviceId", deviceIdInt)
                    .and().eq("type", Session.Type.Sleep)
                    .and().between("startTimeMillis", begin_of_day.getTimeInMillis() , end_of_day.getTimeInMillis()-1)
                    .query();

            // A fully covered window that the previous night runs into is treated as part of that
            // night, so this day reports no sessions of its own.
            if(sessions.size() == maxSessionsInPeriod && previousFullDayExists){
                return null;
            }

            // Removes the leading run of back-to-back sessions that starts at the window start and
            // continues from the previous window. That run belongs to the previous night. The
            // query gives the sessions in ascending start order, which the trimming needs.
            if(!sessions.isEmpty() && (sessions.get(0).getStartTimeMillis() == begin_of_day.getTimeInMillis()) && previousFullDayExists){
                List<Session> removedSession = new ArrayList<>();
                for(int i=0; i<sessions.size(); i++){
                    Session previous = sessions.get(i);
                    if(i<sessions.size()-1){
                        Session nxt = sessions.get(i+1);
                        removedSession.add(previous);
                        if(nxt.getStartTimeMillis() != previous.getEndTimeMillis()){
                            break;
                        }
                    }else {
                        removedSession.add(previous);
                    }
                }
                sessions.removeAll(removedSession);

                if(sessions.isEmpty())
                    return null;
            }

            // When the last session ends exactly at the window end and a session starts there, the
            // night is followed into the next window. Example: the last session ends at noon, and
            // sessions 12:00–12:10 and 12:10–12:20 exist; both are appended and the loop stops at
            // 12:20 when no session starts there.
            if(!sessions.isEmpty() && (sessions.get(sessions.size()-1).getEndTimeMillis() == end_of_day.getTimeInMillis()) && nextFullDayExists){
                long nextFrom = end_of_day.getTimeInMillis();
                List<Session> nextPart;
                do {
                    nextPart = this.queryBuilder()
                            .where().eq("deviceId", deviceIdInt)
                            .and().eq("type", Session.Type.Sleep)
                            .and().eq("startTimeMillis", String.valueOf(nextFrom))
                            .query();
                    if(nextPart != null && !nextPart.isEmpty()){
                        sessions.addAll(nextPart);
                        // Advances the chain point to the end of the last session returned; the
                        // loop ends when no sleep session starts exactly at nextFrom.
                        nextFrom = nextPart.get(nextPart.size()-1).getEndTimeMillis();
                    }
                }while (nextPart != null && !nextPart.isEmpty());
            }

            return sessions;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Slot count between two instants with integer division: 24 hours gives 86,400,000 / 600,000 =
     * 144, and a 25-minute span gives 2.
     */
    public long getMaxSleepSessionsForPeriod(Calendar day, Calendar dayEnd) {

        return (dayEnd.getTimeInMillis() - day.getTimeInMillis())/SLEEP_SESSION_LENGTH;
    }

    /**
     * Counts the bracelet device's sessions of the given type that lie wholly inside the bounds
     * (both inclusive). Returns 0 when the query throws an SQLException.
     */
    public long getSessionsForPeriodByType(Context context, Calendar day, Calendar dayEnd, Session.Type type){
        String deviceId = AccessPreferences.get(context, "bracelet.uuid", "");
        long result = 0;

        int deviceIdInt = GncUtils.getDeviceId(deviceId.split(":"));

        try {
            result = queryRawValue("SELECT COUNT(*) FROM session WHERE startTimeMillis >= ? AND endTimeMillis <= ? AND deviceId = ? AND type = ?",
                    String.valueOf(day.getTimeInMillis()), String.valueOf(dayEnd.getTimeInMillis()), String.valueOf(deviceIdInt), type.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same trimming and stitching as getSleepSessionsForDayZalbeFen, over a longer noon-to-noon
     * window covering the nights that end on dayStart through dayEnd. Returns null on
     * SQLException, when the window is wholly a continuation of the previous night, or when
     * trimming leaves nothing.
     */
    public List<Session> getSleepSessionsForPeriodZalbeFen(Context context, Calendar dayStart, Calendar dayEnd) {
        String deviceId = AccessPreferences.get(context, "bracelet.uuid", "");

        try {
            int deviceIdInt = GncUtils.getDeviceId(deviceId.split(":"));

            // The window starts at noon of the day before dayStart and ends at noon of dayEnd. For
            // dayStart = dayEnd = D it runs from noon of D−1 to noon of D, one day earlier than
            // the single-day method's window for D.
            Calendar begin_of_day = Converter.getBeginOfDay(Converter.getPreviousDay(dayStart));
            Calendar end_of_day = Converter.getBeginOfDay(dayEnd);

            begin_of_day.set(Calendar.HOUR_OF_DAY, 12);
            end_of_day.set(Calendar.HOUR_OF_DAY, 12);

            // For a three-day range, noon of D−1 to noon of D+2, this gives 72 hours / 10 minutes
            // = 432 slots.
            long maxSessionsInPeriod = getMaxSleepSessionsForPeriod(begin_of_day, end_of_day);

            boolean previousFullDayExists = queryRawValue("SELECT COUNT(*) FROM session WHERE endTimeMillis = ? AND deviceId = ? AND type = ?", String.valueOf(begin_of_day.getTimeInMillis()), String.valueOf(deviceIdInt), Session.Type.Sleep.toString())>0;
            boolean nextFullDayExists = queryRawValue("SELECT COUNT(*) FROM session WHERE startTimeMillis = ? AND deviceId = ? AND type = ?", String.valueOf(end_of_day.getTimeInMillis()), String.valueOf(deviceIdInt), Session.Type.Sleep.toString())>0;


            List<Session> sessions = this.queryBuilder().orderBy("startTimeMillis", true)
                    .where().eq("deviceId", deviceIdInt)
                    .and().eq("type", Session.Type.Sleep)
                    .and().between("startTimeMillis", begin_of_day.getTimeInMillis() , end_of_day.getTimeInMillis()-1)
                    .query();

            // A fully covered window that the previous night runs into is treated as all belonging
            // to that night.
            if(sessions.size() == maxSessionsInPeriod && previousFullDayExists){
                return null;
            }

            Session previous;
            List<Session> removedSession = new ArrayList<Session>();

            // Each session is added before the gap test, so the first session after a gap is kept
            // and every earlier session of the leading run is removed. If the whole list is one
            // run, all of it is removed and null is returned.
            if(!sessions.isEmpty() && (sessions.get(0).getStartTimeMillis() == begin_of_day.getTimeInMillis()) && previousFullDayExists){

                for(int i=0; i<sessions.size(); i++){
                    previous = sessions.get(i);
                    removedSession.add(previous);

                    if(i<sessions.size()-1){
                        Session nxt = sessions.get(i+1);
                        if(nxt.getStartTimeMillis() != previous.getEndTimeMillis()){
                            break;
                        }
                    }
                }
                sessions.removeAll(removedSession);

                if(sessions.isEmpty())
                    return null;
            }

            // Appends sessions that chain on from the window end, following each session's end
            // time until no sleep session starts there.
            if(!sessions.isEmpty() && (sessions.get(sessions.size()-1).getEndTimeMillis() == end_of_day.getTimeInMillis()) && nextFullDayExists){
                long nextFrom = end_of_day.getTimeInMillis();
                List<Session> nextPart;
                do {
                    nextPart = this.queryBuilder()
                            .where().eq("deviceId", deviceIdInt)
                            .and().eq("type", Session.Type.Sleep)
                            .and().eq("startTimeMillis", String.valueOf(nextFrom))
                            .query();
                    if(nextPart != null && !nextPart.isEmpty()){
                        sessions.addAll(nextPart);
                        nextFrom = nextPart.get(nextPart.size()-1).getEndTimeMillis();
                    }
                }while (nextPart != null && !nextPart.isEmpty());
            }

            return sessions;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Calories for a period, chosen by session type and device family. Sleep and Steps read steps
     * rows whose start lies in [begin, end − 1 ms], from any device and any session, and return 0
     * when there are none. HRM, and Sleep or Steps on a device set other than ZalbeFen and Gnc,
     * sum the calories column of sessions that lie wholly inside the bounds.
     */
    public double getCaloriesFromPeriod(Context context, Session.Type type, Calendar beginDate, Calendar endDate) throws SQLException {
        String[] splittedDeviceId;
        double calories;

        // Sleep and Steps share one path, so the same steps rows are summed whichever of the two
        // types is passed.
        switch (type) {

            case Sleep:
            case Steps:
                String deviceId = AccessPreferences.get(context, "bracelet.uuid", "");
                splittedDeviceId = deviceId.split(":");
                StepsDAO stepsDAO = DatabaseSingleton.getDAO(Steps.class);
                QueryBuilder<Steps, Integer> queryBuilder = stepsDAO.queryBuilder();

                // Filtering is on start time only, so a row that starts before endDate but ends
                // after it is still included.
                List<Steps> stepsSet = queryBuilder.where().between("startTimeMillis", String.valueOf(beginDate.getTimeInMillis()), String.valueOf(endDate.getTimeInMillis() - 1)).query();

                if (stepsSet.isEmpty()) {
                    return 0;
                }

                // Orders the rows ascending by start time; the sums below come out the same in any
                // order, and only the debug logging follows this order.
                Comparator<Steps> comparator = new Comparator<Steps>() {
                    @Override
                    public int compare(Steps c1, Steps c2) {
                        return (int) (c1.getStartTimeMillis() - c2.getStartTimeMillis());
                    }
                };

                Collections.sort(stepsSet, comparator);

                // The supported device set decides the calorie formula.
                GncUtils.DeviceSet set = GncUtils.getSupportedDeviceSet(context);

                double caloriesFromSets = 0;
                int numericCalories = 0;
                int distanceAll = 0;

                // Missing weight or stride preferences read as 0f. The stride is truncated to an
                // int, so 72.9 becomes 72.
                double weight = AccessPreferences.get(context, "weight", 0f);
                int stride = AccessPreferences.get(context, "stride_length", 0f).intValue();

                switch (set) {
                    // Step counts are summed and converted through GncUtils.calculateCalories with
                    // the stored stride and weight; the per-row calories column is not read.
                    case ZalbeFen:
                        for (Steps st : stepsSet) {
                            numericCalories += st.getNumberOfSteps();
                        }
                        return GncUtils.calculateCalories(context, stride, weight, numericCalories);
                    case Gnc:
                        GncUtils.GncDeviceType connectedPedometerType = GncUtils.getConnectedPedometerType(context);
                        if(connectedPedometerType == GncUtils.GncDeviceType.MILLION_PEDOMETER) {
                            for (Steps st : stepsSet) {
                                numericCalories += st.getNumberOfSteps();
                            }
                            return GncUtils.calculateCalories(context, stride, weight, numericCalories);
                        } else if(connectedPedometerType == GncUtils.GncDeviceType.VICRO){
                            caloriesFromSets = 0;
                            Calendar c = Calendar.getInstance();
                            for (Steps st : stepsSet) {
                                c.setTimeInMillis(st.getStartTimeMillis());
                                Log.d("VICRO", String.format("Calories (%s) : %1.2f", c.getTime().toString(), st.getCalories()));
                                caloriesFromSets += st.getCalories();
                            }
                            return caloriesFromSets;
                        }else {
                            distanceAll = 0;
                            Calendar c = Calendar.getInstance();
                            for (Steps st : stepsSet) {
                                c.setTimeInMillis(st.getStartTimeMillis());
                                Log.d("VIDONN", String.format("Calories (%s) = %1.2f; Distance = %d", c.getTime().toString(), st.getCalories(), st.getDistanceInMeter()));
                                numericCalories += st.getNumberOfSteps();
                                distanceAll += st.getDistanceInMeter();
                            }
                            // calculate by distance length
                            return distanceAll / 10.0;
                        }
                    // Any other device set uses the heart-rate device id and leaves the switch to
                    // run the session-level SUM below.
                    default:
                        splittedDeviceId = AccessPreferences.get(context, "device.heart_rate.uuid", "").split(":");
                }
                break;
            // HRM calories come only from the session-level SUM, filtered by the heart-rate
            // device.
            case HRM:
                splittedDeviceId = AccessPreferences.get(context, "device.heart_rate.uuid", "").split(":");
                break;
            // Any other session type yields 0 without querying.
            default:
                return 0;
        }

        // Only sessions whose start and end both fall within the bounds are counted, so a session
        // crossing either bound adds nothing.
        calories = queryRawValue(
                "SELECT SUM(calories) FROM session " +
                        "WHERE startTimeMillis >= ? AND endTimeMillis <= ? " +
                        "AND deviceId = ? " +
                        "AND type = ?",
                String.valueOf(GncUtils.toCorrectMillis(beginDate.getTimeInMillis())),
                String.valueOf(GncUtils.toCorrectMillis(endDate.getTimeInMillis())),
                String.valueOf(GncUtils.getDeviceId(splittedDeviceId)),
                type.toString()
        );

        return calories;
    }

    /**
     * Total step count of steps rows lying wholly within the bounds, under Steps sessions of the
     * device derived from GncUtils.pedometerUUID.
     */
    public long getStepsInPeriod(Calendar beginDate, Calendar endDate) throws SQLException {
        Session.Type type = Session.Type.Steps;

        String query = "SELECT SUM(numberOfSteps) " +
                "FROM steps INNER JOIN session ON steps.session_id = session.id " +
                "WHERE steps.startTimeMillis >= ? " +
                "AND steps.endTimeMillis <= ? " +
                "AND session.type = ? AND session.deviceId = ?";
        long numberOfSteps = queryRawValue(
                query,
                String.valueOf(GncUtils.toCorrectMillis(beginDate.getTimeInMillis())),
                String.valueOf(GncUtils.toCorrectMillis(endDate.getTimeInMillis())),
                type.toString(),
                String.valueOf(GncUtils.getDeviceId(GncUtils.pedometerUUID.split(":")))
        );

        return numberOfSteps;
    }

    /**
     * Total milliseconds covered by steps rows lying wholly within the bounds, under Steps
     * sessions of the pedometer device. Example: rows of 10, 10 and 5 minutes give 1,500,000.
     */
    public long getTimeTakenInPeriod(Calendar beginDate, Calendar endDate) throws SQLException {
        Session.Type type = Session.Type.Steps;

        String query = "SELECT SUM(steps.endTimeMillis-steps.startTimeMillis) "+
                "FROM steps INNER JOIN session ON steps.session_id = session.id "+
                "WHERE steps.startTimeMillis >= ? AND steps.endTimeMillis <= ? "+
                "AND session.type = ? AND session.deviceId = ?";

        long timeTaken = queryRawValue(
                query,
                String.valueOf(GncUtils.toCorrectMillis(beginDate.getTimeInMillis())),
                String.valueOf(GncUtils.toCorrectMillis(endDate.getTimeInMillis())),
                type.toString(),
                String.valueOf(GncUtils.getDeviceId(GncUtils.pedometerUUID.split(":")))
        );

        return timeTaken;
    }

    /**
     * Sum of step counts of steps rows within the bounds whose session has type Sleep. No device
     * filter is applied, so all devices are pooled.
     */
    public long getSleepStepsInPeriod(Calendar beginDate, Calendar endDate) throws SQLException {
        Session.Type type = Session.Type.Sleep;

        String query = "SELECT SUM(numberOfSteps) "+
                "FROM steps INNER JOIN session ON steps.session_id = session.id "+
                "WHERE steps.startTimeMillis >= ? AND steps.endTimeMillis <= ? AND type = ?";

        long numberOfSteps = queryRawValue(
                query,
                String.valueOf(GncUtils.toCorrectMillis(beginDate.getTimeInMillis())),
                String.valueOf(GncUtils.toCorrectMillis(endDate.getTimeInMillis())),
                type.toString()
        );

        return numberOfSteps;
    }

    /**
     * In the ZalbeFen branch a session counts once when any of its Steps rows is under
     * STEPS_DEEP_SLEEP: a 10-minute session with two such rows adds 10 minutes. Neither branch
     * filters by device.
     */
    public long getDurationSleepInPeriodMillis(Context context, Calendar beginDate, Calendar endDate) throws SQLException {
        Session.Type type = Session.Type.Sleep;
        long duration = 0;

        String query;

        GncUtils.DeviceSet set = GncUtils.getSupportedDeviceSet(context);

        // ZalbeFen counts a sleep session once if any of its steps rows is under STEPS_DEEP_SLEEP.
        // Other sets sum every sleep session lying wholly inside the bounds; both skip sessions
        // whose end is before their start.
        if (set == GncUtils.DeviceSet.ZalbeFen) {
            query = "SELECT SUM(session.endTimeMillis - session.startTimeMillis) "+
                    "FROM session "+
                    "WHERE session.startTimeMillis >= ? " +
                    "AND session.endTimeMillis <= ? " +
                    "AND (session.endTimeMillis - session.startTimeMillis) >=0 "+
                    "AND session.type = ? "+
                    "AND session.id IN (SELECT session_id FROM steps WHERE numberOfSteps < " + String.valueOf(STEPS_DEEP_SLEEP) + ")";

            duration = queryRawValue(
                    query,
                    String.valueOf(beginDate.getTimeInMillis()),
                    String.valueOf(endDate.getTimeInMillis()),
                    type.toString()
            );
        }else {
            query = "SELECT SUM(endTimeMillis - startTimeMillis) "+
                    "FROM session " +
                    "WHERE startTimeMillis >= ? " +
                    "AND endTimeMillis <= ? " +
                    "AND (endTimeMillis - startTimeMillis) >=0 "+
                    "AND type = ?";

            duration = queryRawValue(
                    query,
                    String.valueOf(beginDate.getTimeInMillis()),
                    String.valueOf(endDate.getTimeInMillis()),
                    type.toString()
            );

            Log.d("SLEEP", String.format("SLEEP FOR PERIOD [%s - %s] = %d", beginDate.getTime().toString(), endDate.getTime().toString(), duration));

            // Loads every stored sleep session, not only this period's, and logs those inside the
            // bounds; this does not change the returned duration.
            List<Session> sleepSessionForPeriod = queryForEq("type", Session.Type.Sleep);
            Calendar b = Calendar.getInstance();
            Calendar e = Calendar.getInstance();
            for (Session session : sleepSessionForPeriod
                    ) {
                if (session.getStartTimeMillis() >= beginDate.getTimeInMillis() && session.getEndTimeMillis() <= endDate.getTimeInMillis()) {
                    b.setTimeInMillis(session.getStartTimeMillis());
                    e.setTimeInMillis(session.getEndTimeMillis());
                    Log.d("SLEEP", String.format("  -- SESSION (%s) [%s - %s] = %d", session.getType(), b.getTime().toString(), e.getTime().toString(), (session.getEndTimeMillis() - session.getStartTimeMillis())));
                }
            }
        }

        return duration;
    }

    /**
     * Counts breaks in the sleep steps rows returned by StepsDAO.getSleepStepsForPeriod: each pair
     * of neighbouring rows where one does not start exactly where the previous ended counts as one
     * awakening. Example: 0:00–0:10, 0:10–0:20 and 0:40–0:50 give 1. The comparison relies on that
     * list being ordered by time.
     */
    public int getAwakeTimes(Calendar startTime, Calendar endTime){
        int awakeTimes = 0;
        try {
            StepsDAO stepsDAO = DatabaseSingleton.getDAO(Steps.class);
            List<Steps> sleepStepsForPeriod = stepsDAO.getSleepStepsForPeriod(startTime, endTime);
            // With fewer than two rows there is no neighbouring pair, so the result is 0.
            if (sleepStepsForPeriod.size() < 2) return awakeTimes;
            Steps previousSteps = sleepStepsForPeriod.get(0);
            for (int i = 1; i < sleepStepsForPeriod.size(); i++) {
                Steps currentSteps = sleepStepsForPeriod.get(i);
                // Only exact continuity counts as unbroken; a 1 ms gap or an overlap both count as
                // an awakening.
                if (previousSteps.getEndTimeMillis() != currentSteps.getStartTimeMillis()) {
                    awakeTimes++;
                }
                previousSteps = currentSteps;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return awakeTimes;
    }

    /**
     * Sums sleep session lengths for the bracelet device, keeping sessions that lie within the
     * bounds and have steps rows with min_sleep ≤ steps < max_sleep.
     */
    public long getDurationSleepInPeriodMillis(Context context, Calendar beginDate, Calendar endDate, Integer min_sleep, Integer max_sleep) throws SQLException {
        Integer deviceId = GncUtils.getDeviceId(AccessPreferences.get(context, "bracelet.uuid", "").split(":"));
        Session.Type type = Session.Type.Sleep;

        // The inner join yields one row per matching steps row, so a session's full length is
        // added once for each matching row: a 10-minute session with two rows in range adds 20
        // minutes.
        long duration = queryRawValue(
                "SELECT SUM(session.endTimeMillis - session.startTimeMillis) FROM session INNER JOIN steps ON session.id = steps.session_id WHERE session.startTimeMillis >= ? AND session.endTimeMillis <= ? AND (session.endTimeMillis - session.startTimeMillis) >= 0 AND steps.numberOfSteps >= ? AND steps.numberOfSteps <  ? AND session.type = ? AND session.deviceId = ?",
                String.valueOf(beginDate.getTimeInMillis()),
                String.valueOf(endDate.getTimeInMillis()),
                min_sleep.toString(),
                max_sleep.toString(),
                type.toString(),
                deviceId.toString()
        );

        // Only the pedometer type check for logging follows the query; it has no effect on the
        // returned value.
        GncUtils.GncDeviceType connectedPedometerType = GncUtils.getConnectedPedometerType(context);

        if(connectedPedometerType == GncUtils.GncDeviceType.ZENCRO) {
            Log.d("VIDONN", String.format("getDurationSleepInPeriodMillis for [%s - %s] = %d", beginDate.getTime().toString(), endDate.getTime().toString(), duration));
        }

        return duration;
    }

    /**
     * Earliest start among the bracelet device's sleep sessions that lie within the bounds, have
     * non-negative length and have at least one steps row, since the inner join drops sessions
     * without steps.
     */
    public long getSleepStartInPeriodMillis(Context context, Calendar beginDate, Calendar endDate) throws SQLException {
        Integer deviceId = GncUtils.getDeviceId(AccessPreferences.get(context, "bracelet.uuid", "").split(":"));
        Session.Type type = Session.Type.Sleep;

        String query;
        query = "SELECT MIN(session.startTimeMillis) " +
                "FROM session INNER JOIN steps ON session.id = steps.session_id " +
                "WHERE session.startTimeMillis >= ? " +
                "AND session.endTimeMillis <= ? " +
                "AND (session.endTimeMillis - session.startTimeMillis) >= 0 "+
                "AND session.type = ? AND session.deviceId = ?";

        long minSleepStart = queryRawValue(
                query,
                String.valueOf(beginDate.getTimeInMillis()),
                String.valueOf(endDate.getTimeInMillis()),
                type.toString(),
                deviceId.toString()
        );

        return minSleepStart;
    }
    /**
     * Latest end among the same sleep sessions that getSleepStartInPeriodMillis considers:
     * bracelet device, within the bounds, non-negative length, at least one steps row.
     */
    public long getSleepEndInPeriodMillis(Context context, Calendar beginDate, Calendar endDate) throws SQLException {
        Integer deviceId = GncUtils.getDeviceId(AccessPreferences.get(context, "bracelet.uuid", "").split(":"));
        Session.Type type = Session.Type.Sleep;

        String query;
        query = "SELECT MAX(session.endTimeMillis) " +
                "FROM session INNER JOIN steps ON session.id = steps.session_id " +
                "WHERE session.startTimeMillis >= ? " +
                "AND session.endTimeMillis <= ? " +
                "AND (session.endTimeMillis - session.startTimeMillis) >= 0 "+
                "AND session.type = ? AND session.deviceId = ?";

        long maxSleepEnd = queryRawValue(
                query,
                String.valueOf(beginDate.getTimeInMillis()),
                String.valueOf(endDate.getTimeInMillis()),
                type.toString(),
                deviceId.toString()
        );

        return maxSleepEnd;
    }

    /**
     * Averages three percentages for the period: mean calories per steps row against the calorie
     * goal, mean metres per row against the distance goal, and mean steps per row against the
     * steps goal. Goals come from beginDate's day.
     */
    public long getAverageSumPercent(Context context,  Calendar beginDate, Calendar endDate) throws SQLException {
        GoalDAO goalDAO = DatabaseSingleton.getDAO(Goals.class);
        Goals goal = goalDAO.getGoalsForDay(context, beginDate);
        Integer caloriesGoal = goal.getCalories();
        Float distanceGoal = goal.getDistance();
        Integer stepsGoal = goal.getSteps();
        Session.Type type = Session.Type.Steps;

        String query;
        // Each sub-select returns one aggregate row; UNION, not UNION ALL, merges rows that come
        // out identical, so two equal rows would count once in the outer AVG. No device filter is
        // applied.
        query = "SELECT AVG(value) FROM "+
                "(SELECT steps.endTimeMillis, steps.startTimeMillis, "+
                "AVG(steps.calories)/?*100 as value "+
                "FROM Steps INNER JOIN session ON steps.session_id = session.id "+
                "WHERE steps.startTimeMillis >= ? "+
                "AND steps.endTimeMillis <= ? "+
                "AND type = ? "+
                "UNION "+
                "SELECT steps.endTimeMillis, steps.startTimeMillis, "+
                "AVG(steps.distanceInMeter)/?*100 as value "+
                "FROM Steps INNER JOIN session ON steps.session_id = session.id "+
                "WHERE steps.startTimeMillis >= ? "+
                "AND steps.endTimeMillis <= ? "+
                "AND type = ? "+
                "UNION "+
                "SELECT steps.endTimeMillis, steps.startTimeMillis, "+
                "AVG(steps.numberOfSteps)/?*100 as value "+
                "FROM Steps INNER JOIN session ON steps.session_id = session.id "+
                "WHERE steps.startTimeMillis >= ? "+
                "AND steps.endTimeMillis <= ? "+
                "AND type = ? "+
                ") AS activities";

        // The bind order must follow the placeholders: goal, begin, end, type, three times over.
        // The distance goal is multiplied by 1000 to match the metre column: 6 km becomes 6000.
        long averageSumPercent = queryRawValue(
                query,
                String.valueOf(caloriesGoal),
                String.valueOf(beginDate.getTimeInMillis()),
                String.valueOf(endDate.getTimeInMillis()),
                type.toString(),
                String.valueOf(distanceGoal*1000),
                String.valueOf(beginDate.getTimeInMillis()),
                String.valueOf(endDate.getTimeInMillis()),
                type.toString(),
                String.valueOf(stepsGoal),
                String.valueOf(beginDate.getTimeInMillis()),
                String.valueOf(endDate.getTimeInMillis()),
                type.toString()
        );

        return averageSumPercent;
    }

    /**
     * Mean heartRate over hrm rows whose session has type HRM and lies wholly inside the bounds,
     * across all devices.
     */
    public long getHeartRateInPeriod(Calendar beginDate, Calendar endDate) throws SQLException {
        Session.Type type = Session.Type.HRM;

        String query = "SELECT AVG(heartRate) " +
                "FROM hrm INNER JOIN session ON hrm.session_id = session.id " +
                "WHERE session.startTimeMillis >= ? AND session.endTimeMillis <= ? " +
                "AND session.type = ?";

        long heartRate = queryRawValue(
                query,
                String.valueOf(GncUtils.toCorrectMillis(beginDate.getTimeInMillis())),
                String.valueOf(GncUtils.toCorrectMillis(endDate.getTimeInMillis())),
                type.toString()
        );

        return heartRate;
    }

    /**
     * Counts hrm samples of the given hrm type inside HRM sessions that lie within the bounds and
     * scales the count by the sampling step: 120 samples at 5 s give 600 s. The bounds are raw
     * milliseconds rather than Calendars.
     */
    public long getTimeWithHRMBoundsInSec(long beginDate, long endDate, String type, int time_step_in_sec) throws SQLException {
        Session.Type type_session = Session.Type.HRM;

        String query = "SELECT COUNT(*) " +
                "FROM hrm INNER JOIN session ON hrm.session_id = session.id " +
                "WHERE session.startTimeMillis >= ? AND session.endTimeMillis <= ? " +
                "AND session.type = ? AND hrm.type = ? ";

        long samples = queryRawValue(
                query,
                String.valueOf(GncUtils.toCorrectMillis(beginDate)),
                String.valueOf(GncUtils.toCorrectMillis(endDate)),
                type_session.toString(),
                type
        );

        // The result assumes each sample stands for exactly time_step_in_sec seconds.
        return samples*time_step_in_sec;
    }

    // check last sessions
    public boolean thereIsSessionBefore(Calendar endDate) throws SQLException {

        // True when any session of any type or device ends at or before the bound.
        String query = "SELECT COUNT(*) FROM session WHERE session.endTimeMillis <= ? ";

        long count = queryRawValue(
                query,
                String.valueOf(GncUtils.toCorrectMillis(endDate.getTimeInMillis()))
        );

        return count >= 1;
    }

    // check next session
    public boolean thereIsSessionAfter(Calendar startDate) throws SQLException {

        // True when any session of any type or device starts at or after the bound.
        String query = "SELECT COUNT(*) FROM session WHERE session.startTimeMillis >= ? ";

        long count = queryRawValue(
                query,
                String.valueOf(GncUtils.toCorrectMillis(startDate.getTimeInMillis()))
        );

        return count >= 1;
    }

    // check session between date
    public boolean thereIsSessionBetweenDate(Calendar startDate, Calendar endDate) throws SQLException {

        // True when any session of any type or device lies wholly within the bounds, both
        // inclusive.
        String query = "SELECT COUNT(*) FROM session WHERE session.startTimeMillis >= ? AND session.endTimeMillis <= ? ";

        long count = queryRawValue(
                query,
                String.valueOf(GncUtils.toCorrectMillis(startDate.getTimeInMillis())),
                String.valueOf(GncUtils.toCorrectMillis(endDate.getTimeInMillis()))
        );

        return count >= 1;
    }

    /**
     * Deletes every session with this exact start time and device id, of any type, so a repeated
     * import does not store the same session twice.
     */
    public void deleteSameSessionsIfExists(long startTimeMillis, Integer deviceId) throws SQLException {
        // Any exception from the delete is caught and dropped, so the method returns normally
        // whether or not rows were removed.
        try {
            DeleteBuilder<Session, Integer> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("startTimeMillis", startTimeMillis)
                    .and().eq("deviceId", deviceId);

            deleteBuilder.delete();
        } catch (Exception e) {

        }
    }

    /**
     * Start time of the earliest session of any type or device, read with an ascending sort and
     * queryForFirst.
     */
    public long getFirstSessionTime(){
        try {
            Session firstSession = queryBuilder().orderBy("startTimeMillis", true).queryForFirst();
            if (firstSession != null) {
                return firstSession.getStartTimeMillis();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // 0 is returned both for an empty table and when the query throws an SQLException.
        return 0;
    }
}
