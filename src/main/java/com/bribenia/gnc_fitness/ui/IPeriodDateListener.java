/*
 * supportsMode and getFirstSupportedMode let a picker fall back to a mode the child can show, and
 * onPeriodChange then delivers begin, end and that mode.
 */
package com.bribenia.gnc_fitness.ui;

import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase;

import java.util.Calendar;

/**
 * A child of a date picker: it is handed the picked period and tells which modes it can show.
 */
public interface IPeriodDateListener {
    void onPeriodChange(Calendar begin, Calendar end, DatePickerFragmentBase.DateMode dateMode);

    boolean supportsMode(DatePickerFragmentBase.DateMode dateMode);

    DatePickerFragmentBase.DateMode getFirstSupportedMode();
}
