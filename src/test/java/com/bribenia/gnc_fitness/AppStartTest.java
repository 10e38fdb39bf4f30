/*
 * Checks how the app starts under Robolectric: the application object must be GNCApplication, with
 * the database manager, the US default locale and the Mmdk factory already set up by the time any
 * activity exists. The test then resolves the launcher activity twice. On a fresh install it stays
 * open as the personal-data wizard. Once the wizard_completed preference is true, it finishes at
 * once and forwards to HomeActivity.
 */
package com.bribenia.gnc_fitness;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.activity.HomeActivity;
import com.bribenia.gnc_fitness.ui.activity.wizard.WizardPersonalData1Activity;
import com.mapmyfitness.mmdk.Mmdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts with the wizard on a new install and goes home once the wizard is done. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Resolves the launcher activity by its MAIN/LAUNCHER intent rather than naming a class, so
     * the check follows whatever the manifest declares, and builds it only as far as create().
     */
    private ActivityController<? extends Activity> launch(Application app) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).create();
    }

    @Test
    public void startOpensWizardThenHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The preconditions below come from the application's own start-up, so a failure here
        // points at GNCApplication rather than at the activities.
        assertTrue(app instanceof GNCApplication);
        assertNotNull(DatabaseSingleton.getManager());
        assertEquals(Locale.US, Locale.getDefault());
        assertNotNull(Mmdk.getFactory());

        // Running through resume also shows that the wizard does not finish itself once it is
        // fully shown.
        Activity first = launch(app).start().resume().get();
        assertTrue(first instanceof WizardPersonalData1Activity);
        assertFalse(first.isFinishing());

        // Stored before the second launch because the launcher reads it in onCreate; create()
        // alone is enough for it to finish and start HomeActivity.
        AccessPreferences.commit(app, "wizard_completed", true);
        Activity again = launch(app).get();
        assertTrue(again.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
