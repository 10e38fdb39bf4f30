/*
 * Lets a stride length stored in centimetres be edited and shown in inches. Typed text is
 * converted from inches to centimetres on the way in, and stored values are converted back to
 * inches for display. The inches label is added except while the field has focus.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextBehaviourBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.EditTextParametrBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.IEditTextBehaviorProcessor;

public class StrideUSBehaviour extends EditTextBehaviourBase implements IEditTextBehaviorProcessor<TFloat> {
    public StrideUSBehaviour(EditTextParametrBase editTextParametrBase) {
        super(editTextParametrBase);
    }

    @Override
    public TFloat convertFromUI(String  value){
        return Converter.cmFromInches(new TFloat(value));
    }

    @Override
    public void showOnFocus(boolean b, TFloat value) {
        // While focused the field holds the bare number, so the user edits digits only; on losing
        // focus the unit suffix is added back.
        if(b){

            editTextParametrBase.setText(Converter.inchesFromCm(value).getString() );
        }else {
            editTextParametrBase.setText( Converter.inchesFromCm(value).getString() + " "  + editTextParametrBase.getContext().getString(R.string.unit_inches));
        }
    }
    @Override
    public void onClick(TFloat value) {

    }

    @Override
    public void showFromLoad(TFloat load) {
        // Unlike showOnFocus, the loaded value is rebuilt as a new TFloat from the converted
        // double with a second argument of 2 before it is shown.
        TFloat res = new TFloat(Converter.inchesFromCm(load ).getDouble(), 2);
        editTextParametrBase.setText(res.getString()  +  " "  + editTextParametrBase.getContext().getString(R.string.unit_inches));
    }
}
