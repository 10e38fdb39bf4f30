/*
 * User name as a String preference under "name"; load falls back to a blank name when nothing is
 * stored, and save comes from ParametrProvider.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;

public class NameProvider extends ParametrProvider<String> {

    public NameProvider(Context context) {
        super(context);
    }
    @Override
    public String load() {
        return AccessPreferences.get(context, getKey(), "");
    }
    @Override
    public String getKey() {
        return "name";
    }

}
