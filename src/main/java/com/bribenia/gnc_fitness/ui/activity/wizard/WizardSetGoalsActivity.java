/*
 * Goals step of the wizard. The steps, calories and sleep-time fields get their behaviour objects
 * once in onCreate. The distance field gets a US or metric behaviour on every resume from
 * "measure_unit". Next validates every field under main and opens the setup-complete screen, and
 * Up finishes this screen instead of going to the manifest parent.
 */
package com.bribenia.gnc_fitness.ui.activity.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.CaloriesBehavior;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.DistanceMetricBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.DistanceUSBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.SleepTimeBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.StepsBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.CaloriesEditText;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.DistanceEditText;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.StepsEditText;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.TextView.SleepTimeTextView;

public class WizardSetGoalsActivity extends TextViewCheckActivity {
    private ViewGroup main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_set_goals_layout);

        main = (ViewGroup) findViewById(R.id.main);

        StepsEditText steps = (StepsEditText) findViewById(R.id.steps);
        steps.setEditTextBehaviorProcessor(new StepsBehaviour(steps));

        CaloriesEditText calories = (CaloriesEditText) findViewById(R.id.calories);
        calories.setEditTextBehaviorProcessor(new CaloriesBehavior(calories));

        SleepTimeTextView sleepTime = (SleepTimeTextView) findViewById(R.id.sleepTime);
        sleepTime.setTextViewBehaviorProcessor(new SleepTimeBehaviour(sleepTime));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the centring listener for wizContent again on each resume.
        compensateScreenHeader();

        DistanceEditText distance = (DistanceEditText) findViewById(R.id.distance);

        String unit = AccessPreferences.get(this, "measure_unit", "US");
        // Any unit other than US, in any letter case, selects the metric behaviour, whereas the
        // second personal-data step attaches nothing for an unknown unit.
        distance.setEditTextBehaviorProcessor(unit.equalsIgnoreCase("US")
                ? new DistanceUSBehaviour(distance)
                : new DistanceMetricBehaviour(distance));
    }

    public void onNextScreenClick(View v) {
        // Blocked when any field is empty or starts with "0", so a goal of 0 is refused too.
        if(validateFields(main))
            startActivity(new Intent(this, WizardSetupCompleteActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bResult = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing returns to whatever started this screen, such as the device step after
                // Skip or after pairing.
                finish();
                break;
            default:
                bResult = super.onOptionsItemSelected(item);
                break;
        }
        return bResult;
    }
}
