/*
 * One interval counted by a device: its span, step count, distance in metres and calories, linked
 * to its Session. StepsDAO selects and deletes rows by startTimeMillis, and Session lists them in
 * that column's order.
 */
package com.bribenia.gnc_fitness.database.DAO.Models;

import com.bribenia.gnc_fitness.database.DAO.StepsDAO;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Steps counted by a device in one interval of a session. The id "<uuid>_<begin>_<end>" keeps a
 * re-synced interval from being stored twice.
 */
@DatabaseTable(tableName = "steps", daoClass = StepsDAO.class)
public class Steps {
    /**
     * id = true makes the caller-set String the primary key, so setId must be called before the
     * row is created; writing an interval with the same id again targets the same row.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField(foreign = true, index = true)
    private Session session;
    @DatabaseField
    private String deviceType;
    /**
     * Indexed because StepsDAO's range queries and deletes and Session's ordered collection all
     * filter or sort on this column.
     */
    @DatabaseField(index = true)
    private long startTimeMillis;
    @DatabaseField
    private long endTimeMillis;
    @DatabaseField
    private int numberOfSteps;
    @DatabaseField
    private int distanceInMeter;
    @DatabaseField
    private double calories;

    public Steps() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    public void setEndTimeMillis(long endTimeMillis) {
        this.endTimeMillis = endTimeMillis;
    }

    public int getNumberOfSteps() {
        return numberOfSteps;
    }

    public void setNumberOfSteps(int numberOfSteps) {
        this.numberOfSteps = numberOfSteps;
    }

    public int getDistanceInMeter() {
        return distanceInMeter;
    }

    public void setDistanceInMeter(int distanceInMeter) {
        this.distanceInMeter = distanceInMeter;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }
}
