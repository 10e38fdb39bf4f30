/*
 * Pound-based weight editing. The stored value stays in kilograms, and only display and parsing
 * convert through Converter, so both weight behaviours store the same unit.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;

/**
 * Shows a weight stored in kilograms as pounds, and converts typed pounds back to kilograms.
 */
public class WeightUSBehaviour extends WeightMetricBehaviour {
    public WeightUSBehaviour(EditTextParametrBase editTextParametrBase) {
        super(editTextParametrBase);
    }

    @Override
    public TFloat convertFromUI(String value) {
        // Reads the typed text as pounds in a TFloat and converts it to kilograms, so the result
        // has the same unit the metric behaviour returns.
        return Converter.kgFromLb(new TFloat(value));
    }

    @Override
    public void showOnFocus(boolean b, TFloat value) {
        String text = new TFloat(Converter.lbFromKg(value).getDouble(), 1).getString();
        // While focused (b true) only the bare number is shown, so it can be edited and parsed
        // back by convertFromUI; unfocused, the pound label is appended.
        editTextParametrBase.setText(b ? text : text + " " + editTextParametrBase.getContext().getString(R.string.unit_lb));
    }
}
