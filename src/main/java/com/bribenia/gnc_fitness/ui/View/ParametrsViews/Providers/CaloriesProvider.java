/*
 * Calorie goal as an Integer preference under "goal_calories"; load falls back to 500 when nothing
 * is stored, and save is inherited from ParametrProvider.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;

public class CaloriesProvider extends ParametrProvider<Integer> {

    public CaloriesProvider(Context context) {
        super(context);
    }
    @Override
    public Integer load() {
        return AccessPreferences.get(context, getKey(), 500);
    }
    @Override
    public String getKey() {
        return "goal_calories";
    }

}
