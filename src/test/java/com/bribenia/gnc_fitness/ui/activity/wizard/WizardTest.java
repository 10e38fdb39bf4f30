/*
 * Drives the setup wizard screens under Robolectric, one activity at a time, and checks what each
 * screen writes to AccessPreferences and which activity it starts next. The helpers build an
 * activity through its lifecycle, type into fields, press the wizard's advance control and pop the
 * next started intent, so each test reads as a user walkthrough. Preferences are stored through
 * the Robolectric application context, and later screens read them back, as the photo test shows
 * with a second WizardPersonalData1Activity.
 */
package com.bribenia.gnc_fitness.ui.activity.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.BirthdayProvider;
import com.bribenia.gnc_fitness.ui.activity.HomeActivity;
import com.bribenia.gnc_fitness.ui.activity.photo.PhotoPickerActivity;
import com.bribenia.gnc_fitness.ui.activity.photo.ShowImageActivity;
import com.bribenia.gnc_fitness.wizard.photo.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    /**
     * Seeds and reads go through the same application context the activities use, so a value a
     * screen writes is visible to the assertions.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static <T extends Activity> T start(Class<T> c) {
        // setup() runs create, start and resume, so views are inflated and listeners attached
        // before the test touches them.
        return Robolectric.buildActivity(c).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        // The field must accept focus first; the assertion fails fast if it cannot.
        assertTrue(e.requestFocus());
        e.setText(text);
        // Moving focus to the content container takes it off the field, and that is when the
        // screen stores the value: the height test reads the preference right after typing,
        // without pressing Next.
        a.findViewById(R.id.wizContent).requestFocus();
    }

    private static void next(Activity a) {
        ((ViewGroup) a.findViewById(R.id.wizContent)).getChildAt(1).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity a) {
        // Robolectric removes the intent from its queue, so a second call returns the following
        // started activity, or null if there is none.
        return shadowOf(a).getNextStartedActivity();
    }

    private float pref(String key) {
        // Defaults to 0f, so an unwritten key reads as zero instead of failing.
        return AccessPreferences.get(ctx, key, 0f);
    }

    @Test
    public void personalData1StoresUnitsNameGenderAndCriticalHeartRate() {
        Calendar born = Calendar.getInstance();
        // The birthday is set 30 years and 10 days back, so the computed age is 30 on any day the
        // test runs, never 29 just before a birthday.
        born.add(Calendar.YEAR, -30);
        born.add(Calendar.DAY_OF_YEAR, -10);
        new BirthdayProvider(ctx).save(born.getTimeInMillis());
        WizardPersonalData1Activity a = start(WizardPersonalData1Activity.class);

        // Each click toggles a value: the unit changes from the default to Metric and is saved at
        // once, and gender changes to Female.
        a.findViewById(R.id.unitMeasureValue).performClick();
        assertEquals("Metric", text(a, R.id.unitMeasureValue));
        assertEquals("Metric", AccessPreferences.get(ctx, "measure_unit", "US"));
        a.findViewById(R.id.gender).performClick();
        assertEquals("Female", text(a, R.id.gender));

        // With the name empty, Next only shows a toast and starts no activity.
        next(a);
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        assertNull(started(a));

        type(a, R.id.personName, "Ann");
        next(a);
        assertEquals("Ann", AccessPreferences.get(ctx, "name", ""));
        // Age 30 gives (int)(208 - 0.7 * 30) + 5 = 187 + 5 = 192, which is stored as the critical
        // heart rate.
        assertEquals((int) (208 - 0.7 * 30) + 5, (int) AccessPreferences.get(ctx, "critical_heart_rate", 1));
        assertEquals(WizardPersonalData2Activity.class.getName(), started(a).getComponent().getClassName());
    }

    @Test
    public void personalData2StoresUsValuesInMetricUnits() {
        WizardPersonalData2Activity a = start(WizardPersonalData2Activity.class);
        // With no unit stored, the screen shows US units. 70 in is stored as 70 * 2.54 = 177.8 cm,
        // and the stride field is refreshed from the new height to 29.05 in.
        assertEquals("48 in", text(a, R.id.height));
        type(a, R.id.height, "70");
        assertEquals(177.8f, pref("height"), 0.01f);
        assertEquals("29.05 in", text(a, R.id.stride));

        // A zero weight counts as missing, just like the empty name on the first screen.
        type(a, R.id.weight, "0");
        next(a);
        assertEquals("Please enter your weight", ShadowToast.getTextOfLatestToast());
        assertNull(started(a));

        type(a, R.id.weight, "154");
        type(a, R.id.stride, "30");
        next(a);
        // Values are stored in metric while shown in US units: 154 lb becomes about 69.85 kg and a
        // 30 in stride becomes 76.2 cm, while the weight field still reads 154 lb.
        assertEquals(69.85f, pref("weight"), 0.01f);
        assertEquals(76.2f, pref("stride_length"), 0.01f);
        assertEquals("154 lb", text(a, R.id.weight));
        assertEquals(WizardConnectDevicesActivity.class.getName(), started(a).getComponent().getClassName());
    }

    @Test
    public void goalsThenSetupCompleteOpensHomeAndSkipsTheWizardNextTime() {
        // Metric is stored before the activity starts, so the default distance goal shows in km.
        AccessPreferences.put(ctx, "measure_unit", "Metric");
        WizardSetGoalsActivity a = start(WizardSetGoalsActivity.class);
        assertEquals("8 km", text(a, R.id.distance));
        type(a, R.id.distance, "12.5");
        type(a, R.id.steps, "12000");
        a.findViewById(R.id.sleepTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Setting the picker to 7:30 and pressing OK shows "7h 30m" and stores 7.5 h as 27,000,000
        // ms.
        picker.updateTime(7, 30);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals("7h 30m", text(a, R.id.sleepTime));
        next(a);
        assertEquals(12.5f, pref("goal_distance"), 0.001f);
        assertEquals(12000, (int) AccessPreferences.get(ctx, "goal_steps", 0));
        assertEquals(27000000L, (long) AccessPreferences.get(ctx, "goal_sleep_time", 0L));
        Intent complete = started(a);
        assertEquals(WizardSetupCompleteActivity.class.getName(), complete.getComponent().getClassName());

        // The complete screen is built from the exact intent the goals screen started, so it gets
        // whatever extras that screen passed. Its advance control is the second child of the root
        // view's first child.
        WizardSetupCompleteActivity done = Robolectric.buildActivity(WizardSetupCompleteActivity.class, complete).setup().get();
        ((ViewGroup) ((ViewGroup) done.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // Pressing that control opens HomeActivity and sets the wizard_completed flag.
        assertEquals(HomeActivity.class.getName(), started(done).getComponent().getClassName());
        assertTrue(AccessPreferences.get(ctx, "wizard_completed", false));
    }

    @Test
    public void pickedPhotoIsShownByUriAndKeptInTheWizard() throws Exception {
        // An android.resource URI to a bundled drawable gives the picker and the image screen a
        // real, loadable image without a gallery.
        Uri uri = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.drawable.lock);

        WizardPersonalData1Activity wizard = start(WizardPersonalData1Activity.class);
        wizard.findViewById(R.id.btnAddPicture).performClick();
        assertEquals(PhotoPickerActivity.class.getName(), started(wizard).getComponent().getClassName());

        // The picker is started on its own rather than from the wizard's intent, and it
        // immediately launches a get-content request.
        PhotoPickerActivity picker = start(PhotoPickerActivity.class);
        Intent gallery = started(picker);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Feeding back the gallery result makes the picker finish with RESULT_OK and also start
        // ShowImageActivity with the URI string in the mImageCaptureUri extra.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent show = started(picker);
        assertEquals(uri.toString(), show.getStringExtra("mImageCaptureUri"));
        ShowImageActivity shown = Robolectric.buildActivity(ShowImageActivity.class, show).setup().get();
        assertNotNull(((ImageView) shown.findViewById(R.id.iv_photo)).getDrawable());

        // The picker's own result intent is handed to the wizard, which then hides its add-picture
        // button.
        shadowOf(wizard).receiveResult(new Intent(wizard, PhotoPickerActivity.class), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(View.GONE, wizard.findViewById(R.id.btnAddPicture).getVisibility());
        // A fresh instance shows the photo view, so the picked photo outlives the activity that
        // received it.
        WizardPersonalData1Activity again = start(WizardPersonalData1Activity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.imageViewForPhoto).getVisibility());
    }

    @Test
    public void showImageDecodesBase64AndIgnoresBadText() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Width 30 differs from height 10, so the width check shows the bitmap was decoded at its
        // own size.
        Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent i = new Intent(ctx, ShowImageActivity.class).putExtra("encodedImage", Base64.encodeBytes(png.toByteArray()));
        ShowImageActivity a = Robolectric.buildActivity(ShowImageActivity.class, i).setup().get();
        assertEquals(30, ((android.graphics.drawable.BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_photo)).getDrawable()).getBitmap().getWidth());

        // The same intent is reused with the extra replaced. Text that is not base64 leaves the
        // image view without a drawable, and the activity still builds.
        i.putExtra("encodedImage", "not base64!");
        a = Robolectric.buildActivity(ShowImageActivity.class, i).setup().get();
        assertNull(((ImageView) a.findViewById(R.id.iv_photo)).getDrawable());
    }
}
