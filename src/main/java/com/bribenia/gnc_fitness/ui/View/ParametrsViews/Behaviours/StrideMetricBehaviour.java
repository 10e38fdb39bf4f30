/*
 * Edits a TFloat length. Typed text becomes a TFloat; focused text is the bare number for editing,
 * and unfocused text adds the unit string. The unit is a string resource id, centimetres by
 * default, and subclasses pass their own through the protected constructor.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextBehaviourBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.IEditTextBehaviorProcessor;

/**
 * Shows and takes a stride length in centimetres, as stored; its subclasses do the same in their
 * own metric unit.
 */
public class StrideMetricBehaviour extends EditTextBehaviourBase implements IEditTextBehaviorProcessor<TFloat> {
    /**
     * String resource id appended after the number when the field is not focused.
     */
    private final int unit;

    public StrideMetricBehaviour(EditTextParametrBase editTextParametrBase) {
        this(editTextParametrBase, R.string.unit_cm);
    }

    protected StrideMetricBehaviour(EditTextParametrBase editTextParametrBase, int unit) {
        super(editTextParametrBase);
        this.unit = unit;
    }

    @Override
    public TFloat convertFromUI(String value) {
        return new TFloat(value);
    }

    @Override
    public void showOnFocus(boolean b, TFloat value) {
        // Both states use the same number text, so leaving an unchanged field re-parses exactly
        // what was shown.
        String text = new TFloat(value.getDouble(), 1).getString();
        editTextParametrBase.setText(b ? text : text + " " + editTextParametrBase.getContext().getString(unit));
    }

    @Override
    public void onClick(TFloat value) {

    }

    @Override
    public void showFromLoad(TFloat load) {
        showOnFocus(false, load);
    }
}
