/*
 * First personal-data step of the setup wizard. If preferences say the wizard is done, it opens
 * the home screen and finishes. Otherwise it forces an English locale, lays out the form and
 * attaches a behaviour object to the unit, name, birthday and gender fields. The add-picture
 * button and the photo view both open a picker, and a returned bitmap takes the button's place.
 * Next validates the fields, stores a critical heart rate worked out from the saved birthday and
 * gender, and opens the second step.
 */
package com.bribenia.gnc_fitness.ui.activity.wizard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.ImageViewParametr;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.BirthDayBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.GenderBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.NameBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Behaviours.UnitBehaviour;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.EditText.NameEditText;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.BirthdayProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.GenderProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.TextView.BirthdayTextView;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.TextView.GenderTextView;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.TextView.UnitTextView;
import com.bribenia.gnc_fitness.ui.activity.HomeActivity;
import com.bribenia.gnc_fitness.ui.activity.photo.PhotoPickerActivity;
import com.zalbefen.bledevice.GncUtils;

import java.util.Date;
import java.util.Locale;

public class WizardPersonalData1Activity extends TextViewCheckActivity {

    /**
     * Request code for the photo picker; onActivityResult accepts any result that is RESULT_OK,
     * whatever its request code.
     */
    public static final int PHOTO_RESULT_REQUEST = 1;

    private ImageViewParametr imageViewForPhoto;
    private Button btAddPicture;
    private Context context;
    private Bitmap photo;
    private ViewGroup main;
    private UnitTextView measureUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Checked before any layout is set, so a completed wizard never builds this form; the
        // return skips the rest of onCreate.
        if (AccessPreferences.get(this, "wizard_completed", false)) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }
        String languageToLoad = "en";
        Locale locale = new Locale(languageToLoad);
        Configuration config = new Configuration();
        config.locale = locale;
        // Replaces the base context's resource configuration with one whose locale is English, so
        // resources loaded afterwards, including the layout inflated next, resolve to English.
        getBaseContext().getResources().updateConfiguration(config, null);

        setContentView(R.layout.wizard_personal_data_1_layout);
        // Runs a second time now that the layout is set, since super.onCreate already called it
        // once.
        configureActionBar();

        main = (ViewGroup) findViewById(R.id.main);
        context = this;

        measureUnit = (UnitTextView) findViewById(R.id.unitMeasureValue);
        measureUnit.setTextViewBehaviorProcessor(new UnitBehaviour(measureUnit));

        imageViewForPhoto = (ImageViewParametr) findViewById(R.id.imageViewForPhoto);
        // Starts hidden; onResume then chooses between the photo and the button depending on
        // whether a stored image loads.
        imageViewForPhoto.setVisibility(View.GONE);
        btAddPicture = (Button) findViewById(R.id.btnAddPicture);

        NameEditText name = (NameEditText) findViewById(R.id.personName);
        name.setEditTextBehaviorProcessor(new NameBehaviour(name));

        BirthdayTextView birthday = (BirthdayTextView) findViewById(R.id.personalBirthday);
        birthday.setTextViewBehaviorProcessor(new BirthDayBehaviour(birthday));

        GenderTextView gender = (GenderTextView) findViewById(R.id.gender);
        gender.setTextViewBehaviorProcessor(new GenderBehaviour(gender));

        btAddPicture.setOnClickListener(addPictureOnClickListener);
        imageViewForPhoto.setOnClickListener(addPictureOnClickListener);
    }

    /**
     * Shared by the button and the photo itself, so tapping a photo already shown picks a new one.
     */
    View.OnClickListener addPictureOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, PhotoPickerActivity.class);
            startActivityForResult(intent, PHOTO_RESULT_REQUEST);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The picker hands back the bitmap as a parcelable extra named "photo"; a null extra
            // leaves the screen unchanged.
            photo = data.getParcelableExtra("photo");
            if (photo != null) {
                imageViewForPhoto.setImageBitmap(photo);
                imageViewForPhoto.setVisibility(View.VISIBLE);
                btAddPicture.setVisibility(View.GONE);
                // Called after the bitmap is set. onResume calls load and shows the view only when
                // getBitMap then returns non-null.
                imageViewForPhoto.save();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the centring listener for wizContent again on every resume.
        compensateScreenHeader();
        imageViewForPhoto.load();
        boolean is_image = imageViewForPhoto.getBitMap() != null;
        imageViewForPhoto.setVisibility(is_image ? View.VISIBLE : View.GONE);
        btAddPicture.setVisibility(!is_image ? View.VISIBLE : View.GONE);
    }

    public void onNextScreenClick(View v) {
            // The heart rate is worked out and the next screen opened only when every field
            // passes. Any exception from the calculation is shown as a long toast, and the screen
            // stays put.
            if(validateFields(main)) {
                try {
                    calculateCriticalHeartRate();
                    startActivity(new Intent(this, WizardPersonalData2Activity.class));
                }
                catch(Exception e){
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
    }

    public void onAddPhotoClick(View v) {
    }

    /**
     * Example: age 40 gives 208 - 28 = 180, or 185 for "Female", compared exactly. The int cast
     * truncates, so age 33 gives 208 - 23.1 = 184.9, which is stored as 184. The birthday is read
     * as epoch milliseconds and the value is committed under "critical_heart_rate".
     */
    private void calculateCriticalHeartRate() {
        // Critical heart rate = 208 - 0.7 * age, plus 5 for women
        long birthTime = new BirthdayProvider(this).load();
        String genderString = new GenderProvider(this).load();
        int value = (int) (208 - 0.7 * GncUtils.getAge(new Date(birthTime)));
        if (genderString.equals("Female")) {
            value += 5;
        }
        AccessPreferences.commit(this, "critical_heart_rate", value);
    }
}
