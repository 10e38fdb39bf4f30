/*
 * Maps each weekday to whether the alarm repeats on it; the constructor puts false for every day,
 * so a fresh instance never returns null for any Day.
 */
package com.bribenia.gnc_fitness.database.DAO.Models;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The weekdays an alarm rings on.
 */
public class ScheduldeWrapper implements Serializable {

    public enum Day {Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday}

    private HashMap<Day, Boolean> schedule = new HashMap<Day, Boolean>();

    public ScheduldeWrapper() {
        for (Day day : Day.values())
            schedule.put(day, false);
    }

    public HashMap<Day, Boolean> getSchedule() {
        return schedule;
    }
}
