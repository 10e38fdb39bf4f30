/*
 * Shows one image in a single ImageView, taken from the launching intent's extras. A
 * "mImageCaptureUri" string is parsed and shown as a URI, and an "encodedImage" string is
 * Base64-decoded and turned into a bitmap. When both extras are present the bitmap is set last, so
 * it replaces the URI image.
 */
package com.bribenia.gnc_fitness.ui.activity.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.wizard.photo.Base64;

import java.io.IOException;

public class ShowImageActivity extends Activity {
    ImageView iv;
    /**
     * Stays null unless decoding succeeds, and a null value skips the bitmap step below.
     */
    byte[] imageBytes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.showimage);

        this.iv = (ImageView) findViewById(R.id.iv_photo);
        Bundle extra = getIntent().getExtras();

        if (extra != null)
            if (extra.getString("mImageCaptureUri") != null) {
                Uri imageUri = Uri.parse(extra.getString("mImageCaptureUri"));
                this.iv.setImageURI(imageUri);
            }

        if (extra != null)
            if (extra.getString("encodedImage") != null) {
                String receivedByteArray = extra.getString("encodedImage");
                try {
                    imageBytes = Base64.decode(receivedByteArray);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        if (imageBytes != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
                    imageBytes.length);
            iv.setImageBitmap(bitmap);
        }
    }
}
