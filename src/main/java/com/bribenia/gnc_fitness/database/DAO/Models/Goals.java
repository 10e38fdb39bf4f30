/*
 * A Goals row records the step, calorie, distance and sleep targets for one day. The Context
 * constructor reads each target from its provider and normalises the day to midnight, the key
 * GoalDAO looks rows up by; the no-argument constructor lets ORMLite build objects when reading
 * rows.
 */
package com.bribenia.gnc_fitness.database.DAO.Models;

import android.content.Context;

import com.bribenia.gnc_fitness.database.DAO.GoalDAO;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.CaloriesProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.DistanceProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.SleepTimeProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.StepsProvider;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;

/**
 * The goals that applied on one day (day = its midnight in millis), so past days keep them.
 */
@DatabaseTable(tableName = "goals", daoClass = GoalDAO.class)
public class Goals {
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * unique makes a second insert for the same midnight fail, so writes go through
     * GoalDAO.createOrUpdateGoal, which reuses the stored row's id.
     */
    @DatabaseField(unique = true)
    private long day;
    @DatabaseField
    private Integer steps;
    @DatabaseField
    private Integer calories;
    @DatabaseField
    private Float distance;
    @DatabaseField
    private long sleepTimeMins;

    public Goals() {
    }

    /**
     * Snapshots the current goal settings for the given day.
     */
    public Goals(Context context, Calendar day) {
        this.day = Converter.getBeginOfDay(day).getTimeInMillis();
        steps = new StepsProvider(context).load();
        calories = new CaloriesProvider(context).load();
        distance = new DistanceProvider(context).load();
        // The provider value is divided by 1000 and then 60, treating it as milliseconds:
        // 28,800,000 gives 480 minutes, and integer division drops leftover seconds.
        sleepTimeMins = new SleepTimeProvider(context).load() / 1000 / 60;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getDay() {
        return day;
    }

    public Integer getSteps() {
        return steps;
    }

    public Integer getCalories() {
        return calories;
    }

    /**
     * In km.
     */
    public Float getDistance() {
        return distance;
    }

    /**
     * In minutes, as GoalDisplayFragmentBase shows today's goal.
     */
    public long getSleepTime() {
        return sleepTimeMins;
    }
}
