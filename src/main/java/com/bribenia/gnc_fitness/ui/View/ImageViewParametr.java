/*
 * Persists the view's current bitmap under the "photo" preference as Base64 text of PNG bytes, and
 * restores it. getBitMap extracts the bitmap that save encodes.
 */
package com.bribenia.gnc_fitness.ui.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bribenia.gnc_fitness.wizard.photo.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An ImageView for the user's photo, kept in the preferences as Base64 PNG text.
 */
public class ImageViewParametr extends ImageView {
    private static final String KEY = "photo";

    public ImageViewParametr(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void save() {
        Bitmap bitmap = getBitMap();
        // Nothing is saved when the drawable is empty or not a BitmapDrawable, so the previously
        // stored photo stays.
        if (bitmap == null) return;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        AccessPreferences.put(getContext(), KEY, Base64.encodeBytes(out.toByteArray()));
    }

    public void load() {
        String encoded = AccessPreferences.get(getContext(), KEY, null);
        if (encoded == null) return;
        try {
            byte[] bytes = Base64.decode(encoded);
            // decodeByteArray returns null for bytes that are not an image, which clears the view.
            setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap getBitMap() {
        Drawable d = getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }
}
