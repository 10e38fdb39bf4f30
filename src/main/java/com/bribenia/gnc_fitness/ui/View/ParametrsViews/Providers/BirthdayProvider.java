/*
 * Keeps the birthday as epoch milliseconds under the "birthday" key, following the load and save
 * contract of ParametrProvider.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;

public class BirthdayProvider extends ParametrProvider<Long> {

    public BirthdayProvider(Context context) {
        super(context);
    }
    @Override
    public Long load() {
        // With nothing stored the default is 1 January 1990 at midnight in the device's default
        // time zone, as GregorianCalendar uses it.
        return AccessPreferences.get(context, getKey(), new GregorianCalendar(1990, Calendar.JANUARY, 1).getTimeInMillis());
    }
    @Override
    public String getKey() {
        return "birthday";
    }

}
