/*
 * Holds the text view that a behaviour writes to and whose provider it saves through.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText;

public class TextViewBehaviourBase {
    protected TextViewParametrBase textViewParametrBase;

    public TextViewBehaviourBase(TextViewParametrBase textViewParametrBase) {
        this.textViewParametrBase = textViewParametrBase;
    }
}
