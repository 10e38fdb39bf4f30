/*
 * Weight editing for the metric case: all display and parsing behaviour comes from
 * StrideMetricBehaviour, which is given the kilogram string resource as its unit.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;

/**
 * Shows and takes a weight in kilograms, as stored.
 */
public class WeightMetricBehaviour extends StrideMetricBehaviour {
    public WeightMetricBehaviour(EditTextParametrBase editTextParametrBase) {
        super(editTextParametrBase, R.string.unit_kg);
    }
}
