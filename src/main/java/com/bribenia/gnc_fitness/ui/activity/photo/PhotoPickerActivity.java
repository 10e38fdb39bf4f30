/*
 * Has no layout of its own: onCreate opens the system picker for images, and onActivityResult
 * decodes the chosen image, scales it, opens ShowImageActivity on its URI and finishes.
 */
package com.bribenia.gnc_fitness.ui.activity.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick an image from the gallery, shows it, and returns it scaled down as the Bitmap
 * extra "photo".
 */
public class PhotoPickerActivity extends Activity {
    private static final int PICK_IMAGE = 1;
    private static final int PHOTO_SIZE = 256;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, since the picker request is already pending and its result still
        // arrives.
        if (savedInstanceState == null)
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap photo = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri mImageCaptureUri = data.getData();
            try {
                InputStream in = getContentResolver().openInputStream(mImageCaptureUri);
                photo = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photo != null) {
                // Keeps the aspect ratio at a width of 256: a 1024x768 image becomes 256x192, and
                // Math.max keeps very wide images at least 1 pixel tall.
                int height = Math.max(1, PHOTO_SIZE * photo.getHeight() / photo.getWidth());
                photo = Bitmap.createScaledBitmap(photo, PHOTO_SIZE, height, true);
                startActivity(new Intent(this, ShowImageActivity.class).putExtra("mImageCaptureUri", mImageCaptureUri.toString()));
                setResult(RESULT_OK, new Intent().putExtra("photo", photo));
            }
        }
        // Finishes on every path; with no pick or a failed decode no result is set, so the caller
        // gets RESULT_CANCELED.
        finish();
    }
}
