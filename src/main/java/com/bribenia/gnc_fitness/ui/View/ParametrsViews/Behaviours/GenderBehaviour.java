/*
 * Stores the gender as text and flips it on each click, saving the new value before showing it.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.ITextViewBehaviorProcessor;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.TextViewBehaviourBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.TextViewParametrBase;

/**
 * Each click toggles the stored gender between "Male" and "Female".
 */
public class GenderBehaviour extends TextViewBehaviourBase implements ITextViewBehaviorProcessor<String> {

    public GenderBehaviour(TextViewParametrBase textViewParametrBase) {
        super(textViewParametrBase);
    }

    @Override
    public void onClick(String value) {
        // Only the exact text "Male" becomes "Female"; "Female" or any other text, such as "male",
        // becomes "Male". A null value throws NullPointerException.
        String gender = value.equals("Male") ? "Female" : "Male";
        textViewParametrBase.getProvider().save(gender);
        textViewParametrBase.setText(gender);
    }

    @Override
    public void showFromLoad(String load) {
        textViewParametrBase.setText(load);
    }
}
