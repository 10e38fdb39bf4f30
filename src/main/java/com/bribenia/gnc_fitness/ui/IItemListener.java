/*
 * Single-method callback; the implementation receives the chosen RadioButton itself rather than
 * its id or position.
 */
package com.bribenia.gnc_fitness.ui;

import android.widget.RadioButton;

/**
 * Told which button of a ToggleButtonGroupTableLayout was chosen.
 */
public interface IItemListener {
    void onChoose(RadioButton radioButton);
}
