/*
 * Distance goal as a Float preference under "goal_distance"; load falls back to 8f when nothing is
 * stored, and save is inherited from ParametrProvider.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;

public class DistanceProvider extends ParametrProvider<Float> {

    public DistanceProvider(Context context) {
        super(context);
    }
    @Override
    public Float load() {
        return AccessPreferences.get(context, getKey(), 8f);
    }
    @Override
    public String getKey() {
        return "goal_distance";
    }

}
