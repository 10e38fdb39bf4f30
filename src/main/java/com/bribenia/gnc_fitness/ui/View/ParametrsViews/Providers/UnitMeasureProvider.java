/*
 * Loads the chosen measurement system from the "measure_unit" preference and returns "US" when
 * nothing has been saved.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;

public class UnitMeasureProvider extends ParametrProvider<String> {

    public UnitMeasureProvider(Context context) {
        super(context);
    }
    @Override
    public String load(){
        return AccessPreferences.get(context, getKey(), "US");
    }
    @Override
    public String getKey() {
        return "measure_unit";
    }

}
