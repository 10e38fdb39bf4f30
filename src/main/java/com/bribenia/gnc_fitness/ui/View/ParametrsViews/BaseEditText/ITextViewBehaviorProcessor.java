/*
 * Lets a read-only field show a stored value and react to clicks.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText;

public interface ITextViewBehaviorProcessor<T> {
    void onClick(T value);

    void showFromLoad(T load);
}
