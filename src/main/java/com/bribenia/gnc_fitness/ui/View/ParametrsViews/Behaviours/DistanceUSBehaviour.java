/*
 * Edits a distance stored in kilometres while the user reads and types miles; display and parsing
 * are overridden, and the rest is inherited.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;

/**
 * Shows a distance goal stored in kilometres as miles, and converts typed miles back to kilometres.
 */
public class DistanceUSBehaviour extends DistanceMetricBehaviour {
    public DistanceUSBehaviour(EditTextParametrBase editTextParametrBase) {
        super(editTextParametrBase);
    }

    @Override
    public Float convertFromUI(String value) {
        // Typing 5 stores about 8.05 km.
        return (float) Converter.kmFromMiles(Double.parseDouble(value.trim()));
    }

    @Override
    public void showOnFocus(boolean b, Float value) {
        // A stored 10 km gives about 6.21 miles before TFloat formats it.
        String text = new TFloat(Converter.milesFromKm(value), 2).getString();
        editTextParametrBase.setText(b ? text : text + " " + editTextParametrBase.getContext().getString(R.string.unit_mi));
    }
}
