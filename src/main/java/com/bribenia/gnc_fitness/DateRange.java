/*
 * Turns one Calendar and a DateMode into a begin/end pair held in the public fields, at two
 * granularities. getRange covers the whole period the mode names, while getStepRange covers one
 * step one unit finer: Day uses the hour helpers, Month the day helpers and Year the month
 * helpers. Both methods write the same two fields and return this, so whichever ran last decides
 * their values.
 */
package com.bribenia.gnc_fitness;

import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase;

import java.util.Calendar;

public class DateRange {

    public Calendar beginDate;
    public Calendar endDate;

    private final DatePickerFragmentBase.DateMode dateMode;
    private final Calendar date;

    public DateRange(DatePickerFragmentBase.DateMode dateMode, Calendar date) {
        this.dateMode = dateMode;
        this.date = date;
    }

    /**
     * Each end is computed from the new begin, not from date. A mode outside the three cases
     * leaves both fields as they were.
     */
    public DateRange getStepRange(){
        switch (dateMode) {
            case Day:
                beginDate = Converter.getBeginOfHour(date);
                endDate = Converter.getNextHour(beginDate);
                break;
            case Month:
                beginDate = Converter.getBeginOfDay(date);
                endDate = Converter.getNextDay(beginDate);
                break;
            case Year:
                beginDate = Converter.getBeginOfMonth(date);
                endDate = Converter.getNextMonth(beginDate);
                break;
        }
        return this;
    }

    public DateRange getSleepStepRange(){
        return getStepRange();
    }

    public DateRange getRange(){
        switch (dateMode) {
            case Day:
                beginDate = Converter.getBeginOfDay(date);
                endDate = Converter.getNextDay(beginDate);
                break;
            case Month:
                beginDate = Converter.getBeginOfMonth(date);
                endDate = Converter.getNextMonth(beginDate);
                break;
            case Year:
                beginDate = Converter.getBeginOfYear(date);
                endDate = Converter.getNextYear(beginDate);
                break;
        }
        return this;
    }
}
