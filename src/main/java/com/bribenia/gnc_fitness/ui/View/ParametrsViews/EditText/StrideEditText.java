/*
 * Edit field for stride length: EditTextParametrBase does the work, backed by a StrideProvider
 * keeping a TFloat under "stride_length", 70 when unset.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText;

import android.content.Context;
import android.util.AttributeSet;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.StrideProvider;

public class StrideEditText extends EditTextParametrBase {
    public StrideEditText(Context context, AttributeSet attrs) {
        super(context, attrs, new StrideProvider(context));
    }
}
