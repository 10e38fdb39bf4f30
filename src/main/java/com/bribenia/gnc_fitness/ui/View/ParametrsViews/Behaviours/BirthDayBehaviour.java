/*
 * Edits a birthday stored as epoch milliseconds. A click opens a DatePickerDialog preset to the
 * stored day; the chosen day is stored as its local midnight, and the text is refreshed directly
 * from that value.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.ITextViewBehaviorProcessor;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.TextViewBehaviourBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.TextViewParametrBase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Shows the stored birthday as "January 1, 1990"; a click opens a date picker that stores the
 * chosen day.
 */
public class BirthDayBehaviour extends TextViewBehaviourBase implements ITextViewBehaviorProcessor<Long> {

    public BirthDayBehaviour(TextViewParametrBase textViewParametrBase) {
        super(textViewParametrBase);
    }

    @Override
    public void onClick(Long value) {
        Calendar c = Calendar.getInstance();
        // The stored value must not be null, because it is unboxed here.
        c.setTimeInMillis(value);
        DatePickerDialog dialog = new DatePickerDialog(textViewParametrBase.getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based like Calendar's, so they pass through
                // unchanged; the time of day is 00:00 in the device time zone.
                long birthday = new GregorianCalendar(year, month, day).getTimeInMillis();
                textViewParametrBase.getProvider().save(birthday);
                showFromLoad(birthday);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // No birthday after the current moment can be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    @Override
    public void showFromLoad(Long load) {
        // Locale.US keeps English month names whatever the device language.
        textViewParametrBase.setText(new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(new Date(load)));
    }
}
