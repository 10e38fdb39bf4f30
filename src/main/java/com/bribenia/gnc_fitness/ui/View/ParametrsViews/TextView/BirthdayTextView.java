/*
 * Text field for the birthday: TextViewParametrBase handles display, backed by a BirthdayProvider
 * that keeps epoch milliseconds under the "birthday" key.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.TextView;

import android.content.Context;
import android.util.AttributeSet;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.TextViewParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.BirthdayProvider;

public class BirthdayTextView extends TextViewParametrBase {
    public BirthdayTextView(Context context, AttributeSet attrs) {
        super(context, attrs, new BirthdayProvider(context));
    }
}
