/*
 * Syncs AlarmListModel with the alarm table through DatabaseSingleton's DAO. load replaces the
 * model's list with all stored rows; save deletes rows whose id the model no longer holds, then
 * creates or updates every alarm in the model.
 */
package com.bribenia.gnc_fitness.ui.Alarm;

import com.bribenia.gnc_fitness.database.DAO.Models.Alarm;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads the model's alarms from the database and writes them back.
 */
public class AlarmRepository {

    private final AlarmListModel model;

    public AlarmRepository(AlarmListModel model) {
        this.model = model;
    }

    public void load() throws SQLException {
        Dao<Alarm, Integer> dao = DatabaseSingleton.getDAO(Alarm.class);
        model.getAlarms().clear();
        model.getAlarms().addAll(dao.queryForAll());
    }

    /**
     * Stores every alarm of the model and deletes the rows of the alarms it no longer holds.
     */
    public void save() throws SQLException {
        Dao<Alarm, Integer> dao = DatabaseSingleton.getDAO(Alarm.class);
        Set<Integer> kept = new HashSet<Integer>();
        for (Alarm alarm : model.getAlarms())
            kept.add(alarm.getId());
        // Deletion runs before the writes, so it compares only against rows that existed before
        // this save.
        for (Alarm stored : dao.queryForAll()) {
            if (!kept.contains(stored.getId()))
                dao.delete(stored);
        }
        for (Alarm alarm : model.getAlarms())
            dao.createOrUpdate(alarm);
    }
}
