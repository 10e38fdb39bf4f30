/*
 * Step goal as an Integer preference under "goal_steps", falling back to 10000 when nothing has
 * been stored; saving comes from ParametrProvider.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;

public class StepsProvider extends ParametrProvider<Integer> {

    public StepsProvider(Context context) {
        super(context);
    }
    @Override
    public Integer load() {
        return AccessPreferences.get(context, getKey(), 10000);
    }
    @Override
    public String getKey() {
        return "goal_steps";
    }

}
