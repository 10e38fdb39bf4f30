/*
 * Reads and writes Goals rows keyed by the start of their day, so a day has at most one row.
 * getGoalsForDay normalises the Calendar to midnight before querying and, when nothing is stored,
 * falls back to a fresh snapshot that it does not save. createOrUpdateGoal looks up the same key
 * and copies the stored id into the given object, so update replaces that row instead of inserting
 * a second one that the unique day column would reject.
 */
package com.bribenia.gnc_fitness.database.DAO;

import android.content.Context;

import com.bribenia.gnc_fitness.database.DAO.Models.Goals;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Calendar;

public class GoalDAO extends BaseDaoImpl<Goals, Integer> {

    public GoalDAO(ConnectionSource connectionSource, Class<Goals> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The goals stored for the day, or the current goal settings when none were stored.
     */
    public Goals getGoalsForDay(Context context, Calendar day) throws SQLException {
        Goals goals = queryForDay(Converter.getBeginOfDay(day).getTimeInMillis());
        return goals != null ? goals : new Goals(context, day);
    }

    /**
     * Stores the goals as the only row of their day.
     */
    public void createOrUpdateGoal(Goals goals) throws SQLException {
        Goals stored = queryForDay(goals.getDay());
        if (stored == null) {
            create(goals);
        } else {
            goals.setId(stored.getId());
            update(goals);
        }
    }

    private Goals queryForDay(long day) throws SQLException {
        // queryForFirst returns null when no row has this day, which is the signal both callers
        // test for.
        return queryBuilder().where().eq("day", new SelectArg(day)).queryForFirst();
    }
}
