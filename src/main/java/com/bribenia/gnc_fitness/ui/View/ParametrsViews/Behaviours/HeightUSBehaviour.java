/*
 * Edits a height stored in centimetres as inches, still updating the stride through heightChanged
 * in centimetres.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;

/**
 * Shows a height stored in centimetres as inches, and converts typed inches back to centimetres.
 */
public class HeightUSBehaviour extends HeightMetricBehaviour {

    public HeightUSBehaviour(EditTextParametrBase editTextParametrBase, EditTextParametrBase stride) {
        super(editTextParametrBase, stride);
    }

    @Override
    public TFloat convertFromUI(String value) {
        // Typing 70 stores 177.8 cm, and the stride check compares that with the stored height.
        return heightChanged(Converter.cmFromInches(new TFloat(value)));
    }

    @Override
    public void showOnFocus(boolean b, TFloat value) {
        // The inherited showFromLoad calls this override, so the unfocused text also shows inches.
        String text = new TFloat(Converter.inchesFromCm(value).getDouble(), 1).getString();
        editTextParametrBase.setText(b ? text : text + " " + editTextParametrBase.getContext().getString(R.string.unit_inches));
    }
}
