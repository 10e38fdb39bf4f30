/*
 * convertFromUI turns typed text into the stored type; the show methods set the field's text.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText;

public interface IEditTextBehaviorProcessor<T> {
    T convertFromUI(String value);

    void showOnFocus(boolean focused, T value);

    void onClick(T value);

    void showFromLoad(T load);
}
