/*
 * Edits a Float distance. While focused, the field holds the bare number for editing; otherwise it
 * shows the number followed by the km unit. Typed text is trimmed and parsed as a Float.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextBehaviourBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.IEditTextBehaviorProcessor;

/**
 * Shows and takes a distance goal in kilometres, as stored.
 */
public class DistanceMetricBehaviour extends EditTextBehaviourBase implements IEditTextBehaviorProcessor<Float> {
    public DistanceMetricBehaviour(EditTextParametrBase editTextParametrBase) {
        super(editTextParametrBase);
    }

    @Override
    public Float convertFromUI(String value) {
        // Float.valueOf also accepts forms such as "1e1"; other text throws NumberFormatException,
        // which the field catches.
        return Float.valueOf(value.trim());
    }

    @Override
    public void showOnFocus(boolean b, Float value) {
        String text = new TFloat(value, 2).getString();
        editTextParametrBase.setText(b ? text : text + " " + editTextParametrBase.getContext().getString(R.string.unit_km));
    }

    @Override
    public void onClick(Float value) {

    }

    @Override
    public void showFromLoad(Float load) {
        // Subclasses that override showOnFocus get their own format here too.
        showOnFocus(false, load);
    }
}
