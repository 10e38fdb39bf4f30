/*
 * Reads the gender preference stored under the "gender" key and returns "Male" when nothing has
 * been saved.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers;

import android.content.Context;

import com.bribenia.gnc_fitness.ui.View.AccessPreferences;

public class GenderProvider extends ParametrProvider<String> {

    public GenderProvider(Context context) {
        super(context);
    }
    @Override
    public String load(){
        return AccessPreferences.get(context, getKey(), "Male");
    }
    @Override
    public String getKey() {
        return "gender";
    }

}
