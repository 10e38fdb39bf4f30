/*
 * Body weight as a TFloat under "weight"; load returns TFloat(70) when unset. The value is in
 * kilograms, which WeightUSBehaviour converts to and from pounds.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;

public class WeightProvider extends ParametrProvider<TFloat> {

    public WeightProvider(Context context) {
        super(context);
    }
    @Override
    public TFloat load() {
        return AccessPreferences.get(context, getKey(), new TFloat(70));
    }
    @Override
    public String getKey() {
        return "weight";
    }

}
