/*
 * Exercises the unit-conversion behaviours of the parameter fields and the personal-data wizard
 * screens under Robolectric. The first test shows a stored metric value through a US behaviour and
 * reads the shown text back. The second builds wizard screens, checks that their default fields
 * validate, and checks that a saved birthday and sleep time appear formatted. The third drives
 * focus changes on the height and stride fields, because leaving a field is what converts and
 * stores its text.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText.IEditTextBehaviorProcessor;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.DistanceUSBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.HeightUSBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.StrideUSBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.WeightUSBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.DistanceEditText;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.HeightEditText;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.StrideEditText;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.WeightEditText;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.BirthdayProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.SleepTimeProvider;
import com.bribenia.gnc_fitness.ui.activity.wizard.TextViewCheckActivity;
import com.bribenia.gnc_fitness.ui.activity.wizard.WizardPersonalData1Activity;
import com.bribenia.gnc_fitness.ui.activity.wizard.WizardPersonalData2Activity;
import com.bribenia.gnc_fitness.ui.activity.wizard.WizardSetGoalsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class BehavioursTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Puts the stored value into the view as it would appear on gaining focus, then converts the
     * resulting text back. A result close to the input shows that the two directions agree for
     * that behaviour.
     */
    private static <T> T roundTrip(IEditTextBehaviorProcessor<T> b, EditText view, T stored) {
        b.showOnFocus(true, stored);
        return b.convertFromUI(view.getText().toString());
    }

    @Test
    public void usUnitsRoundTripToTheStoredMetricValue() {
        HeightEditText height = new HeightEditText(ctx, null);
        StrideEditText stride = new StrideEditText(ctx, null);
        WeightEditText weight = new WeightEditText(ctx, null);
        DistanceEditText distance = new DistanceEditText(ctx, null);
        // The height behaviour also receives the stride field. The deltas allow for rounding in
        // the US text that is shown.
        assertEquals(180, roundTrip(new HeightUSBehaviour(height, stride), height, new TFloat(180)).getDouble(), 0.2);
        assertEquals(70, roundTrip(new StrideUSBehaviour(stride), stride, new TFloat(70)).getDouble(), 0.02);
        assertEquals(70, roundTrip(new WeightUSBehaviour(weight), weight, new TFloat(70)).getDouble(), 0.05);
        // Distance works on a plain float rather than TFloat, hence the float comparison and float
        // delta.
        assertEquals(8f, roundTrip(new DistanceUSBehaviour(distance), distance, 8f), 0.01f);
    }

    @Test
    public void defaultsAndShownValuesPassTheFieldCheck() {
        // Each wizard screen is built fresh with its defaults, and validateFields over the
        // R.id.main group must accept them; the simple class name labels which screen failed.
        for (Class<? extends TextViewCheckActivity> c : new Class[]{WizardPersonalData2Activity.class, WizardSetGoalsActivity.class}) {
            TextViewCheckActivity a = Robolectric.buildActivity(c).setup().get();
            assertTrue(c.getSimpleName(), a.validateFields((ViewGroup) a.findViewById(R.id.main)));
        }
        // GregorianCalendar months count from zero, so month 2 is March and the first wizard
        // screen must show "March 5, 1985".
        new BirthdayProvider(ctx).save(new GregorianCalendar(1985, 2, 5).getTimeInMillis());
        // 45 × 60 × 1000 = 2,700,000 ms, which the goals screen must show as "45m".
        new SleepTimeProvider(ctx).save(45 * 60 * 1000L);
        WizardPersonalData1Activity p = Robolectric.buildActivity(WizardPersonalData1Activity.class).setup().get();
        assertEquals("March 5, 1985", ((TextView) p.findViewById(R.id.personalBirthday)).getText().toString());
        WizardSetGoalsActivity g = Robolectric.buildActivity(WizardSetGoalsActivity.class).setup().get();
        assertEquals("45m", ((TextView) g.findViewById(R.id.sleepTime)).getText().toString());
    }

    @Test
    public void heightSetsStrideOnlyWhenChangedAndBadTextKeepsTheStoredValue() {
        // Metric is chosen so the height "180" and the stride "74.7" are read as plain values
        // without a unit conversion.
        AccessPreferences.put(ctx, "measure_unit", "Metric");
        WizardPersonalData2Activity a = Robolectric.buildActivity(WizardPersonalData2Activity.class).setup().get();
        EditText height = a.findViewById(R.id.height), stride = a.findViewById(R.id.stride);
        // Focus is placed on height before its text is set and then moved away, because leaving
        // the field stores it and fills stride; from a height of 180 stride becomes 74.7.
        height.requestFocus();
        height.setText("180");
        stride.requestFocus();
        assertEquals("74.7", stride.getText().toString());
        stride.setText("80");
        // Passing through height without changing it must not recompute stride, so the 80 typed
        // into stride stays stored.
        height.requestFocus();
        stride.requestFocus();
        assertEquals(80f, AccessPreferences.get(ctx, "stride_length", 0f), 0.01f);

        height.requestFocus();
        // Unparseable height text is dropped when focus leaves: the field returns to the stored
        // 180 shown with its unit, and the preference keeps 180.
        height.setText("abc");
        stride.requestFocus();
        assertEquals("180 cm", height.getText().toString());
        assertEquals(180f, AccessPreferences.get(ctx, "height", 0f), 0.01f);
    }
}
