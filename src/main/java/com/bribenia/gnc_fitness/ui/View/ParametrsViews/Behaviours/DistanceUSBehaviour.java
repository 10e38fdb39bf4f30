package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextBehaviourBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.IEditTextBehaviorProcessor;

/**
 * Shows a distance goal stored in kilometres as miles, and converts typed miles back to kilometres.
 */
public class DistanceUSBehaviour extends EditTextBehaviourBase implements IEditTextBehaviorProcessor<Float> {
    public DistanceUSBehaviour(EditTextParametrBase editTextParametrBase) {
        super(editTextParametrBase);
    }

    @Override
    public Float convertFromUI(String value) {
        return (float) Converter.kmFromMiles(Double.parseDouble(value.trim()));
    }

    @Override
    public void showOnFocus(boolean b, Float value) {
        String text = new TFloat(Converter.milesFromKm(value), 2).getString();
        editTextParametrBase.setText(b ? text : text + " " + editTextParametrBase.getContext().getString(R.string.unit_mi));
    }

    @Override
    public void onClick(Float value) {

    }

    @Override
    public void showFromLoad(Float load) {
        showOnFocus(false, load);
    }
}
