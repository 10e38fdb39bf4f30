/*
 * Loads the user's height as a TFloat from the "height" preference. When nothing is stored it
 * falls back to the configured default height in centimetres.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import com.bribenia.gnc_fitness.Settings;
import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;

public class HeightProvider extends ParametrProvider<TFloat> {

    public HeightProvider(Context context) {
        super(context);
    }
    @Override
    public TFloat load() {
        // intValue() drops any fraction of the default, so 175.9 would become 175.
        return AccessPreferences.get(context, getKey(), new TFloat(Settings.default_height_cm.intValue()));
    }
    @Override
    public String getKey() {
        return "height";
    }

}
