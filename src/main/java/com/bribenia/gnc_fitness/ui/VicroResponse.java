/*
 * Reads and builds the broadcast Intent for one day of step data, using the "date" millisecond
 * extra and the "pace_count" extra.
 */
package com.bribenia.gnc_fitness.ui;

import android.content.Intent;

import com.bribenia.gnc_fitness.ui.View.Converter;

import java.util.Calendar;

/**
 * One day of Vicro history, carried by the "offline_data_recieved_vicro" broadcast.
 */
public class VicroResponse {
    public static final String ACTION = "offline_data_recieved_vicro";
    public Calendar beginDate;
    public Calendar endDate;
    public int paceCount;

    public VicroResponse() {
    }

    public VicroResponse(Intent intent) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(intent.getLongExtra("date", 0));
        beginDate = Converter.getBeginOfDay(date);
        // The bounds run from local midnight to the next midnight, so a date at 15:20 yields 00:00
        // to the following 00:00; a missing date or count reads as 0.
        endDate = Converter.getBeginOfDay(Converter.getNextDay(date));
        paceCount = intent.getIntExtra("pace_count", 0);
    }

    public Intent getIntent(int paceCount, Calendar date) {
        return new Intent(ACTION).putExtra("pace_count", paceCount).putExtra("date", date.getTimeInMillis());
    }
}
