/*
 * Computes calendar period boundaries and unit conversions. Every date method clones its argument
 * before changing fields. The begin-of methods build on each other: hour clears minutes and below,
 * day also clears the hour, month also sets day 1, and year also sets January.
 */
package com.bribenia.gnc_fitness.ui.View;

import com.bribenia.gnc_fitness.types.TFloat;

import java.util.Calendar;

/**
 * Date helpers return a new Calendar and leave their argument unchanged. Unit helpers convert
 * between metric and US units.
 */
public class Converter {
    public static final double KM_PER_MILE = 1.609344;
    public static final double CM_PER_INCH = 2.54;
    public static final double KG_PER_LB = 0.45359237;

    public static Calendar getBeginOfDay(Calendar date) {
        Calendar c = getBeginOfHour(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        return c;
    }

    public static Calendar getEndOfDay(Calendar date) {
        // One millisecond before the next day's midnight, so 14:37 gives 23:59:59.999 of the same
        // day.
        Calendar c = getBeginOfDay(getNextDay(date));
        c.add(Calendar.MILLISECOND, -1);
        return c;
    }

    public static Calendar getNextDay(Calendar date) {
        return add(date, Calendar.DATE, 1);
    }

    public static Calendar getPreviousDay(Calendar date) {
        return add(date, Calendar.DATE, -1);
    }

    public static Calendar getBeginOfHour(Calendar date) {
        Calendar c = (Calendar) date.clone();
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public static Calendar getNextHour(Calendar date) {
        return add(date, Calendar.HOUR_OF_DAY, 1);
    }

    public static Calendar getBeginOfMonth(Calendar date) {
        Calendar c = getBeginOfDay(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    public static Calendar getNextMonth(Calendar date) {
        return add(date, Calendar.MONTH, 1);
    }

    public static Calendar getBeginOfYear(Calendar date) {
        Calendar c = getBeginOfMonth(date);
        c.set(Calendar.MONTH, Calendar.JANUARY);
        return c;
    }

    public static Calendar getNextYear(Calendar date) {
        return add(date, Calendar.YEAR, 1);
    }

    private static Calendar add(Calendar date, int field, int amount) {
        // Calendar.add carries into larger fields, so adding one DATE to the 31st lands on the 1st
        // of the next month.
        Calendar c = (Calendar) date.clone();
        c.add(field, amount);
        return c;
    }

    public static double milesFromKm(double km) {
        // Divides by kilometres per mile: 10 km gives about 6.21 miles.
        return km / KM_PER_MILE;
    }

    public static double kmFromMiles(double miles) {
        return miles * KM_PER_MILE;
    }

    /**
     * Uses the same divisor as distance because the hour is shared: 16.09 km/h gives about 10 mph.
     */
    public static double mphFromKmh(double kmh) {
        return kmh / KM_PER_MILE;
    }

    public static TFloat cmFromInches(TFloat inches) {
        // 70 inches gives 177.8 cm, returned as a new TFloat built from the double product.
        return new TFloat(inches.getDouble() * CM_PER_INCH);
    }

    public static TFloat inchesFromCm(TFloat cm) {
        return new TFloat(cm.getDouble() / CM_PER_INCH);
    }

    /**
     * Divides by kilograms per pound: 68 kg gives about 149.9 lb.
     */
    public static TFloat lbFromKg(TFloat kg) {
        return new TFloat(kg.getDouble() / KG_PER_LB);
    }

    public static TFloat kgFromLb(TFloat lb) {
        return new TFloat(lb.getDouble() * KG_PER_LB);
    }
}
