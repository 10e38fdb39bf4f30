/*
 * One stored alarm: the hour and minute it rings, an on/off flag and the weekdays it repeats on.
 * ORMLite maps the fields to the alarm table, and the schedule is written as one serialized
 * column, which is why both Alarm and ScheduldeWrapper implement Serializable.
 */
package com.bribenia.gnc_fitness.database.DAO.Models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "alarm")
public class Alarm implements Serializable {

    /**
     * Set by the database when the row is created; a new Alarm keeps 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int hour;
    @DatabaseField
    private int min;
    @DatabaseField
    private boolean enabled;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ScheduldeWrapper schedule;

    public Alarm() {
    }

    public int getId() {
        return id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ScheduldeWrapper getSchedule() {
        return schedule;
    }

    public void setSchedule(ScheduldeWrapper schedule) {
        this.schedule = schedule;
    }
}
