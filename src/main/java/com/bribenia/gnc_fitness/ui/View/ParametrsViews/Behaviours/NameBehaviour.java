/*
 * Edits the name as plain text with no unit, so the focused and unfocused text are the same.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextBehaviourBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.IEditTextBehaviorProcessor;

public class NameBehaviour extends EditTextBehaviourBase implements IEditTextBehaviorProcessor<String> {
    public NameBehaviour(EditTextParametrBase editTextParametrBase) {
        super(editTextParametrBase);
    }

    @Override
    public String convertFromUI(String value) {
        // Whitespace-only input saves an empty name, while a fully cleared field is never saved by
        // EditTextParametrBase.
        return value.trim();
    }

    @Override
    public void showOnFocus(boolean b, String value) {
        editTextParametrBase.setText(value);
    }

    @Override
    public void onClick(String value) {

    }

    @Override
    public void showFromLoad(String load) {
        editTextParametrBase.setText(load);
    }
}
