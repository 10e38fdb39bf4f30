/*
 * Holds the edit field that a behaviour writes its text to and reads its provider from.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText;

public class EditTextBehaviourBase {
    protected EditTextParametrBase editTextParametrBase;

    public EditTextBehaviourBase(EditTextParametrBase editTextParametrBase) {
        this.editTextParametrBase = editTextParametrBase;
    }
}
