/*
 * Edits a whole-number count as plain digits with no unit, with the same text whether focused or
 * not.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextBehaviourBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.IEditTextBehaviorProcessor;

public class StepsBehaviour extends EditTextBehaviourBase implements IEditTextBehaviorProcessor<Integer> {
    public StepsBehaviour(EditTextParametrBase editTextParametrBase) {
        super(editTextParametrBase);
    }

    @Override
    public Integer convertFromUI(String value) {
        // Non-digits, decimals and values past Integer.MAX_VALUE throw NumberFormatException,
        // which leaves the stored count; negatives are accepted.
        return Integer.valueOf(value.trim());
    }

    @Override
    public void showOnFocus(boolean b, Integer value) {
        showFromLoad(value);
    }

    @Override
    public void onClick(Integer value) {

    }

    @Override
    public void showFromLoad(Integer load) {
        // A null count shows the text "null".
        editTextParametrBase.setText(String.valueOf(load));
    }
}
