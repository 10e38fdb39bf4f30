/*
 * One recorded device period with its type, time span and calories; it owns its Steps or HRM rows
 * through two foreign collections that ORMLite fills when a session is read. The collection
 * getters copy into new lists, so callers never hold the lazy collection, and the heart-rate
 * helpers compute over that copy.
 */
package com.bribenia.gnc_fitness.database.DAO.Models;

import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One recorded period of a device: steps, sleep or heart rate, with its Steps or HRM rows.
 */
@DatabaseTable(tableName = "session", daoClass = SessionDAO.class)
public class Session {
    public enum Type {Steps, Sleep, HRM}

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(index = true)
    private long startTimeMillis;
    @DatabaseField
    private long endTimeMillis;
    @DatabaseField
    private Integer deviceId;
    @DatabaseField
    private Type type;
    @DatabaseField
    private double calories;
    /**
     * orderColumnName sorts by the Steps startTimeMillis column, which is why getSteps comes back
     * in start order; heart rates are sorted by their date column the same way.
     */
    @ForeignCollectionField(orderColumnName = "startTimeMillis")
    private ForeignCollection<Steps> steps;
    @ForeignCollectionField(orderColumnName = "date")
    private ForeignCollection<HRM> heartRates;

    public Session() {
    }

    public int getId() {
        return id;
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

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    /**
     * A copy of the stored Steps rows in start order; empty for a session not read from the database.
     */
    public List<Steps> getSteps() {
        return steps == null ? new ArrayList<Steps>() : new ArrayList<Steps>(steps);
    }

    public Collection<HRM> getHeartRates() {
        // Same copy rule as getSteps: the collection is null for a session built in code rather
        // than read, which gives an empty list.
        return heartRates == null ? new ArrayList<HRM>() : new ArrayList<HRM>(heartRates);
    }

    /**
     * Mean of the HRM rows, truncated as the live screen's; 0 without rows.
     */
    public int getAverageHeartRate() {
        Collection<HRM> rates = getHeartRates();
        if (rates.isEmpty())
            return 0;
        // A long sum keeps many samples from overflowing int; integer division truncates, e.g. 70,
        // 71, 72, 72 sum to 285, and 285 / 4 = 71.
        long sum = 0;
        for (HRM hrm : rates)
            sum += hrm.getHeartRate();
        return (int) (sum / rates.size());
    }

    public int getMaxHeartRate() {
        // Starting from 0 makes a session without rows return 0, and any rate below 0 never
        // becomes the maximum.
        int max = 0;
        for (HRM hrm : getHeartRates())
            max = Math.max(max, hrm.getHeartRate());
        return max;
    }
}
