/*
 * Second personal-data step, with height, weight and stride fields. Their behaviour objects are
 * picked on every resume from the "measure_unit" preference, which defaults to US. Next validates
 * the fields and opens the device connection step.
 */
package com.bribenia.gnc_fitness.ui.activity.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.HeightMetricBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.HeightUSBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.StrideMetricBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.StrideUSBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.WeightMetricBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.WeightUSBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.HeightEditText;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.StrideEditText;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.WeightEditText;

public class WizardPersonalData2Activity extends TextViewCheckActivity {
    private ViewGroup main;
    private HeightEditText height;
    private WeightEditText weight;
    private StrideEditText stride;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_personal_data_2_layout);

        main = (ViewGroup) findViewById(R.id.main);
        height = (HeightEditText) findViewById(R.id.height);
        weight = (WeightEditText) findViewById(R.id.weight);
        stride = (StrideEditText) findViewById(R.id.stride);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set here rather than in onCreate so that a changed measure_unit preference takes effect
        // each time the screen comes back.
        this.setUnitForView();
    }

    private void setUnitForView()
    {
        // The value is compared ignoring case, and one that is neither US nor Metric attaches no
        // behaviours at all. Both height behaviours also receive the stride field.
        String unit = AccessPreferences.get(this, "measure_unit", "US");
        if (unit.equalsIgnoreCase("US")) {
            height.setEditTextBehaviorProcessor(new HeightUSBehaviour(height, stride));
            weight.setEditTextBehaviorProcessor(new WeightUSBehaviour(weight));
            stride.setEditTextBehaviorProcessor(new StrideUSBehaviour(stride));
        }
        if (unit.equalsIgnoreCase("Metric")) {
            height.setEditTextBehaviorProcessor(new HeightMetricBehaviour(height, stride));
            weight.setEditTextBehaviorProcessor(new WeightMetricBehaviour(weight));
            stride.setEditTextBehaviorProcessor(new StrideMetricBehaviour(stride));
        }
    }

    /**
     * Uses TextViewCheckActivity's rules: no field may be empty and none may start with "0".
     */
    public void onNextScreenClick(View v) {
        if(validateFields(main))
            startActivity(new Intent(this, WizardConnectDevicesActivity.class));
    }
}
