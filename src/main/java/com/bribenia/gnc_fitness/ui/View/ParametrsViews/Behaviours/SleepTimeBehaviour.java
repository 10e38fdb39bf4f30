/*
 * Edits a sleep goal stored as milliseconds. A click opens a 24-hour TimePickerDialog preset from
 * the stored value, and the picked hours and minutes are stored back as milliseconds and shown.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.ITextViewBehaviorProcessor;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.TextViewBehaviourBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.TextViewParametrBase;

/**
 * Shows the sleep goal, stored in milliseconds, as "8h 30m"; a click opens a picker for hours and
 * minutes.
 */
public class SleepTimeBehaviour extends TextViewBehaviourBase implements ITextViewBehaviorProcessor<Long> {

    public SleepTimeBehaviour(TextViewParametrBase textViewParametrBase) {
        super(textViewParametrBase);
    }

    @Override
    public void onClick(Long value) {
        // Keeps whole minutes only: 30,600,000 ms gives 510, preset as 8 and 30; seconds are
        // dropped.
        long minutes = value / 1000 / 60;
        new TimePickerDialog(textViewParametrBase.getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // Picking 8:30 stores (8 × 60 + 30) × 60,000 = 30,600,000 ms.
                long sleepTime = (hour * 60L + minute) * 60 * 1000;
                textViewParametrBase.getProvider().save(sleepTime);
                showFromLoad(sleepTime);
            }
        }, (int) (minutes / 60), (int) (minutes % 60), true).show();
    }

    @Override
    public void showFromLoad(Long load) {
        long minutes = load / 1000 / 60;
        // Under an hour shows minutes only, so 45 minutes shows "45m" and 60 minutes shows "1h
        // 0m".
        textViewParametrBase.setText(minutes < 60 ? minutes + "m" : minutes / 60 + "h " + minutes % 60 + "m");
    }
}
