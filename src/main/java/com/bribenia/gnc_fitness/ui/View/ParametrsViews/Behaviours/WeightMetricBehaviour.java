package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextBehaviourBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.IEditTextBehaviorProcessor;

/**
 * Shows and takes a weight in kilograms, as stored.
 */
public class WeightMetricBehaviour extends EditTextBehaviourBase implements IEditTextBehaviorProcessor<TFloat> {
    public WeightMetricBehaviour(EditTextParametrBase editTextParametrBase) {
        super(editTextParametrBase);
    }

    @Override
    public TFloat convertFromUI(String value) {
        return new TFloat(value);
    }

    @Override
    public void showOnFocus(boolean b, TFloat value) {
        String text = new TFloat(value.getDouble(), 1).getString();
        editTextParametrBase.setText(b ? text : text + " " + editTextParametrBase.getContext().getString(R.string.unit_kg));
    }

    @Override
    public void onClick(TFloat value) {

    }

    @Override
    public void showFromLoad(TFloat load) {
        showOnFocus(false, load);
    }
}
