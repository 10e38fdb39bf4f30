/*
 * Base for one stored user setting: a subclass gives the preference key and a load with its own
 * default, and save writes any value under that same key through AccessPreferences.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;

public abstract class ParametrProvider<T> {
    protected Context context;

    public ParametrProvider(Context context) {
        this.context = context;
    }

    public abstract T load();

    public abstract String getKey();

    public void save(T value) {
        AccessPreferences.put(context, getKey(), value);
    }
}
