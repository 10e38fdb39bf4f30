/*
 * Opens the app database at the version in Settings and passes DAO requests to ORMLite's getDao.
 * onCreate makes each table in TABLES if it is absent, and onUpgrade drops them all and then calls
 * onCreate, so any version change loses stored sessions, steps, heart rates, goals and alarms.
 * SQLExceptions are rethrown unchecked because the overridden signatures cannot declare them.
 */
package com.bribenia.gnc_fitness.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bribenia.gnc_fitness.Settings;
import com.bribenia.gnc_fitness.database.DAO.Models.Alarm;
import com.bribenia.gnc_fitness.database.DAO.Models.Goals;
import com.bribenia.gnc_fitness.database.DAO.Models.HRM;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.Models.Steps;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

/**
 * Opens the app's database and hands out the DAO named by each model's @DatabaseTable.
 * An upgrade drops and recreates every table.
 */
public class DatabaseManager extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "gnc_fitness.db";
    /**
     * A model class must be listed here to get a table on create and to be cleared on upgrade; one
     * left out has no table.
     */
    private static final Class<?>[] TABLES = {Session.class, Steps.class, HRM.class, Goals.class, Alarm.class};

    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, Settings.databaseVersion);
    }

    /**
     * Callers catch these checked exceptions (their InstantiationException is Fragment's, unchecked).
     */
    public <D extends Dao<T, ?>, T> D getDAO(Class<T> clazz) throws SQLException, IllegalAccessException, InvocationTargetException {
        return getDao(clazz);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES)
                TableUtils.createTableIfNotExists(connectionSource, table);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES)
                TableUtils.dropTable(connectionSource, table, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }
}
