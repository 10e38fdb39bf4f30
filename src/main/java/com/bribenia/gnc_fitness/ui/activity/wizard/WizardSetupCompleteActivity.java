/*
 * Final wizard screen: onNextScreenClick records that setup is finished, then hands over to the
 * home screen.
 */
package com.bribenia.gnc_fitness.ui.activity.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.activity.HomeActivity;

/**
 * Last wizard step: its button marks the wizard as done and opens the home screen in a new task.
 */
public class WizardSetupCompleteActivity extends BackBehaviorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_setup_complete_layout);
    }

    public void onNextScreenClick(View v) {
        AccessPreferences.commit(this, "wizard_completed", true);
        // CLEAR_TASK empties the task of the wizard screens, so Back from home cannot lead into
        // setup again; finish() ends this screen as well.
        startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
