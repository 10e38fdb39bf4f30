/*
 * One heart-rate sample linked to its Session by a foreign column, which lets Session load its
 * samples as a collection ordered by date. ORMLite stores only the session's id for the link;
 * date, type, rate and calories are plain columns filled through the setters before the row is
 * created.
 */
package com.bribenia.gnc_fitness.database.DAO.Models;

import com.bribenia.gnc_fitness.database.DAO.HrmDAO;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One heart-rate sample of a session; type is a HeartRateMeasureFragment.HeartRateType name.
 */
@DatabaseTable(tableName = "hrm", daoClass = HrmDAO.class)
public class HRM {
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Indexed because Session's foreign collection selects samples by this column.
     */
    @DatabaseField(foreign = true, index = true)
    private Session session;
    @DatabaseField
    private long date;
    @DatabaseField
    private String type;
    @DatabaseField
    private int heartRate;
    @DatabaseField
    private double calories;

    public HRM() {
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }
}
