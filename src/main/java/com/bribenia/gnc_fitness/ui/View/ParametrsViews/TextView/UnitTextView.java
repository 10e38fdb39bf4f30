/*
 * Text field for the unit-of-measure setting: TextViewParametrBase does the work, given a
 * UnitMeasureProvider built on the same context for loading and saving.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.TextView;

import android.content.Context;
import android.util.AttributeSet;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.TextViewParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.UnitMeasureProvider;

public class UnitTextView extends TextViewParametrBase {
    public UnitTextView(Context context, AttributeSet attrs) {
        super(context, attrs, new UnitMeasureProvider(context));
    }
}
