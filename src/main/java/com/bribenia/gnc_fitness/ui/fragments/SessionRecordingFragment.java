/*
 * Base for fragments that record a workout or sleep session: it builds a Session from the
 * subclass's type and device id, stores it through the Session DAO and keeps it in the shared
 * session field. A createSession overload must run first, because deleteSession,
 * updateSessionStats and endSession do nothing while that field is null. Ending a session stamps
 * the end time, then updateSessionStats fills in calories from the subclass and writes the row
 * back. Database errors are printed and swallowed, so callers get the in-memory session even when
 * it was not saved.
 */
package com.bribenia.gnc_fitness.ui.fragments;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.bribenia.gnc_fitness.database.DAO.GoalDAO;
import com.bribenia.gnc_fitness.database.DAO.Models.Goals;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Calendar;

public abstract class SessionRecordingFragment extends Fragment
{
    /**
     * Most recently created session. Each createSession overload replaces it, and the later update
     * and delete calls act on it.
     */
    protected Session session;

    /**
     * Starts a session at the current moment with no end time, inserts it and then calls
     * updateGoals. Unlike the overloads that take a start time, it does not first delete a row
     * with the same start and device.
     */
    protected Session createSession()
    {
        session = new Session();
        session.setType(getSessionType());
        session.setDeviceId(getDeviceId());
        session.setStartTimeMillis(Calendar.getInstance().getTimeInMillis());
        try
        {
            SessionDAO dao = DatabaseSingleton.getManager().getDAO(Session.class);
            dao.create(session);
            updateGoals();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return session;
    }
    /**
     * Saves a Goals object built from the activity and the current time through
     * createOrUpdateGoal. Only the no-argument createSession calls this, and a failure is only
     * printed.
     */
    private void updateGoals()
    {

        try
        {
            GoalDAO dao = DatabaseSingleton.getManager().getDAO(Goals.class);
            dao.createOrUpdateGoal(new Goals(getActivity(), Calendar.getInstance()));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    protected abstract Session.Type getSessionType();
    protected abstract Integer getDeviceId();
    protected abstract double getCalories();
    /**
     * Uses the subclass's session type and leaves the end time unset.
     */
    protected Session createSession(Calendar startTime)
    {
        return createSession(startTime, null, getSessionType());
    }
    /**
     * Takes an explicit type and an optional end time instead of the subclass defaults. A null end
     * time leaves the end unset.
     */
    protected Session createSession(Calendar startTime, Calendar endTime, Session.Type sessionType)
    {
        session = new Session();
        session.setType(sessionType);
        session.setStartTimeMillis(startTime.getTimeInMillis());
        if(endTime != null)
            session.setEndTimeMillis(endTime.getTimeInMillis());
        session.setDeviceId(getDeviceId());
        try
        {
            SessionDAO dao = DatabaseSingleton.getManager().getDAO(Session.class);

            // Any row with the same start time and device id is deleted before inserting. Calling
            // this twice for the same start therefore replaces the stored session rather than
            // adding a duplicate.
            DeleteBuilder<Session, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("startTimeMillis", session.getStartTimeMillis()).
                    and().eq("deviceId", session.getDeviceId());
            deleteBuilder.delete();
            dao.create(session);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return session;
    }
    /**
     * Follows the same delete-then-insert steps as the Calendar overload, for a raw millisecond
     * start with the subclass's type and no end time.
     */
    protected Session createSession(long startTime)
    {
        session = new Session();
        session.setType(getSessionType());
        session.setStartTimeMillis(startTime);
        session.setDeviceId(getDeviceId());
        try
        {
            SessionDAO dao = DatabaseSingleton.getManager().getDAO(Session.class);
            DeleteBuilder<Session, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("startTimeMillis", session.getStartTimeMillis()).
                    and().eq("deviceId", session.getDeviceId());
            deleteBuilder.delete();
            dao.create(session);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return session;
    }
    /**
     * Removes the current session's row but leaves the field set.
     */
    protected void deleteSession()
    {
        if(session != null)
            try
            {
                SessionDAO sessionDao = DatabaseSingleton.getDAO(Session.class);
                sessionDao.delete(session);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
    }
    /**
     * Copies getCalories() into the session and writes the whole row back. Before writing, it logs
     * the start and end as readable dates together with a stack trace of the caller.
     */
    protected void updateSessionStats()
    {
        try
        {
            if(session != null)
            {
                double calories = getCalories();
                session.setCalories(calories);
                SessionDAO sessionDao = DatabaseSingleton.getDAO(Session.class);
                if(sessionDao != null)
                {
                    Calendar c1 = Calendar.getInstance();
                    Calendar c2 = Calendar.getInstance();
                    c1.setTimeInMillis(session.getStartTimeMillis());
                    c2.setTimeInMillis(session.getEndTimeMillis());
                    Log.d("MEASUREMENT",String.format("Upadting session [%s - %s] - %s (%s fragment)", c1.getTime().toString(), c2.getTime().toString(), session.getType().toString(), this.getClass().getSimpleName()));
                    Log.d("STACK TRACE", Log.getStackTraceString(new Exception()));
                    sessionDao.update(session);
                }
            }
        }
        catch(SQLException ex)
        {
            ex.printStackTrace();
        }
    }
    protected void endSession()
    {
        endSession(Calendar.getInstance().getTimeInMillis());
    }
    /**
     * Ignored when no session has been created. Otherwise the end time is set before the stats
     * update, so the end time and calories go out in the same update.
     */
    protected void endSession(long endTime)
    {
        if(session != null)
        {
            session.setEndTimeMillis(endTime);
            updateSessionStats();
        }
    }
}
