/*
 * Start-time range operations on Steps rows. Both ranges are half-open: with begin at midnight and
 * end at the next midnight, a row starting at 23:59 is included and one starting exactly at the
 * next midnight is not. getSleepStepsForPeriod keeps only rows whose session is of type Sleep,
 * sorted ascending; deleteStepsInTimeRange removes rows in its range whatever their session type.
 */
package com.bribenia.gnc_fitness.database.DAO;

import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class StepsDAO extends BaseDaoImpl<Steps, Integer> {

    public StepsDAO(ConnectionSource connectionSource, Class<Steps> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Steps rows of sleep sessions starting in [begin, end), in start order.
     */
    public List<Steps> getSleepStepsForPeriod(Calendar begin, Calendar end) throws SQLException {
        // The Session DAO is made from this DAO's connection source, so both query builders
        // address the same database when joined.
        SessionDAO sessionDAO = DaoManager.createDao(getConnectionSource(), Session.class);
        QueryBuilder<Session, Integer> sleep = sessionDAO.queryBuilder();
        sleep.where().eq("type", new SelectArg(Session.Type.Sleep));
        QueryBuilder<Steps, Integer> q = queryBuilder();
        q.where().ge("startTimeMillis", new SelectArg(begin.getTimeInMillis()))
                .and().lt("startTimeMillis", new SelectArg(end.getTimeInMillis()));
        // join links the two builders through the foreign session column of Steps, applying the
        // Sleep filter to each row's session; true orders ascending.
        return q.join(sleep).orderBy("startTimeMillis", true).query();
    }

    /**
     * Deletes the rows starting in [begin, end).
     */
    public void deleteStepsInTimeRange(Calendar begin, Calendar end) throws SQLException {
        DeleteBuilder<Steps, Integer> d = deleteBuilder();
        d.where().ge("startTimeMillis", new SelectArg(begin.getTimeInMillis()))
                .and().lt("startTimeMillis", new SelectArg(end.getTimeInMillis()));
        d.delete();
    }
}
