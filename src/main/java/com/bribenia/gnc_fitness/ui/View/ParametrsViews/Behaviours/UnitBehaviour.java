/*
 * Toggles the measurement system between "US" and "Metric" on each click. The new value is saved
 * through the view's provider, the text is updated, and then an optional listener is told so
 * dependent views can refresh.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.ITextViewBehaviorProcessor;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.TextViewBehaviourBase;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.TextViewParametrBase;

public class UnitBehaviour extends TextViewBehaviourBase implements ITextViewBehaviorProcessor<String> {
public interface IUnitListener{
    void onChanged();

}

    public UnitBehaviour(TextViewParametrBase textViewParametrBase) {
        super(textViewParametrBase);
    }
    IUnitListener unitListener;
    @Override
    public void onClick(String value) {
        // Only "US" (in any letter case) switches to "Metric"; every other value, including
        // "Metric" or an unexpected string, switches to "US".
        if (value.equalsIgnoreCase("US")){
            textViewParametrBase.getProvider().save("Metric");
            textViewParametrBase.setText("Metric");
        }else{

            textViewParametrBase.getProvider().save("US");
            textViewParametrBase.setText("US");
        }
        // Runs after the save, so a listener that reloads from the provider sees the new unit.
        if (unitListener != null){unitListener.onChanged();}


    }

    @Override
    public void showFromLoad(String load) {
        textViewParametrBase.setText(load);
    }

    public void setUnitListener(IUnitListener unitListener){
        this.unitListener = unitListener;
    }
}
