/*
 * Edit field for the distance goal: EditTextParametrBase does the work, backed by a
 * DistanceProvider that keeps a Float under "goal_distance", 8 when unset.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText;

import android.content.Context;
import android.util.AttributeSet;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.DistanceProvider;

public class DistanceEditText extends EditTextParametrBase {
    public DistanceEditText(Context context, AttributeSet attrs) {
        super(context, attrs, new DistanceProvider(context));
    }
}
