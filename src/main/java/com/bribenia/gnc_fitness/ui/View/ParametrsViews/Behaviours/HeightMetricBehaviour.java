/*
 * Edits a height in centimetres and keeps the linked stride field in step: convertFromUI passes
 * each parsed height through heightChanged, which may store and reload a new stride.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;

/**
 * Shows and takes a height in centimetres, as stored. A new height also sets the stride length to
 * 0.415 of it.
 */
public class HeightMetricBehaviour extends StrideMetricBehaviour {
    protected EditTextParametrBase stride;

    public HeightMetricBehaviour(EditTextParametrBase editTextParametrBase, EditTextParametrBase stride) {
        super(editTextParametrBase, R.string.unit_cm);
        this.stride = stride;
    }

    protected TFloat heightChanged(TFloat cm) {
        // This runs before the field saves the height, so load still returns the old height; a
        // change under 0.1 cm leaves a hand-set stride alone.
        if (Math.abs(cm.getDouble() - ((TFloat) editTextParametrBase.getProvider().load()).getDouble()) >= 0.1) {
            // A height of 180 cm gives a stride of 74.7 cm.
            stride.getProvider().save(new TFloat(cm.getDouble() * 0.415, 1));
            stride.reload();
        }
        return cm;
    }

    @Override
    public TFloat convertFromUI(String value) {
        return heightChanged(new TFloat(value));
    }
}
