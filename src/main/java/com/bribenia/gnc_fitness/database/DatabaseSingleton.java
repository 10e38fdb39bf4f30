/*
 * Static holder: startManager must run before getDAO, which dereferences the field directly and
 * throws NullPointerException otherwise. releaseManager closes the helper and clears the field,
 * and does nothing when no manager is open.
 */
package com.bribenia.gnc_fitness.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Holds the app's one DatabaseManager, started and released by GNCApplication.
 */
public class DatabaseSingleton {
    private static DatabaseManager manager;

    public static void startManager(Context context) {
        manager = new DatabaseManager(context);
    }

    public static void releaseManager() {
        if (manager != null) {
            manager.close();
            manager = null;
        }
    }

    public static DatabaseManager getManager() {
        return manager;
    }

    public static <D extends Dao<T, ?>, T> D getDAO(Class<T> clazz) throws SQLException {
        return manager.getDao(clazz);
    }
}
