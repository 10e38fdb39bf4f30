/*
 * Text field for gender: TextViewParametrBase does all the work, given a GenderProvider created on
 * the same context for loading, saving and the key.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.TextView;

import android.content.Context;
import android.util.AttributeSet;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.TextViewParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.GenderProvider;

public class GenderTextView extends TextViewParametrBase {
    public GenderTextView(Context context, AttributeSet attrs) {
        super(context, attrs, new GenderProvider(context));
    }
}
