/*
 * Edits a calorie count exactly as steps are edited: whole numbers only, and other text leaves the
 * stored value unchanged.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;

/**
 * Shows and takes a whole number, as StepsBehaviour does.
 */
public class CaloriesBehavior extends StepsBehaviour {
    public CaloriesBehavior(EditTextParametrBase editTextParametrBase) {
        super(editTextParametrBase);
    }
}
