/*
 * Parses one comma-separated hourly record into a one-hour window, a step count and a distance,
 * and keeps the record index so callers can tell the first and last hour of the week.
 */
package com.bribenia.gnc_fitness.ui;

import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One hour of the Vidonn week history. The "com.vidonn.bt.ls_DATA" broadcast carries, under the
 * same key, "index,yyyy-MM-dd HH:mm:ss,steps,distance": index 0 is the first of the 168 hours,
 * 167 the last; distance is in metres.
 */
public class ViddonResponse {
    public static final int HOURS = 168;
    public Calendar beginDate;
    public Calendar endDate;
    public int steps;
    public int distance;
    private final int index;

    public ViddonResponse(Intent intent) throws ParseException {
        // The extra must be present with at least four fields; a short record throws
        // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
        String[] fields = intent.getStringExtra("com.vidonn.bt.ls_DATA").split(",");
        index = Integer.parseInt(fields[0].trim());
        beginDate = Calendar.getInstance();
        // Locale.US fixes how the pattern is parsed; the time is read in the device's default time
        // zone.
        beginDate.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(fields[1].trim()));
        endDate = (Calendar) beginDate.clone();
        endDate.add(Calendar.HOUR_OF_DAY, 1);
        steps = Integer.parseInt(fields[2].trim());
        distance = Integer.parseInt(fields[3].trim());
    }

    public boolean isFirstHour() {
        return index == 0;
    }

    public boolean isLastHour() {
        return index == HOURS - 1;
    }
}
