/*
 * Sleep goal as a Long duration in milliseconds under "goal_sleep_time"; the default 8L * 60 * 60
 * * 1000 is 28,800,000 ms, eight hours.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;

public class SleepTimeProvider extends ParametrProvider<Long> {

    public SleepTimeProvider(Context context) {
        super(context);
    }
    @Override
    public Long load() {
        return AccessPreferences.get(context, getKey(), 8L * 60 * 60 * 1000);
    }
    @Override
    public String getKey() {
        return "goal_sleep_time";
    }

}
