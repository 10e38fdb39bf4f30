/*
 * Edit field for the calorie goal: EditTextParametrBase does all the work, given a
 * CaloriesProvider that keeps the value under "goal_calories" with 500 as default.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText;

import android.content.Context;
import android.util.AttributeSet;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.CaloriesProvider;

public class CaloriesEditText extends EditTextParametrBase {
    public CaloriesEditText(Context context, AttributeSet attrs) {
        super(context, attrs, new CaloriesProvider(context));
    }
}
