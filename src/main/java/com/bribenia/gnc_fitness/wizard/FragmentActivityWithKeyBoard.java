/*
 * Checks every touch-down before normal dispatch, comparing it with the focused EditText's
 * on-screen bounds.
 */
package com.bribenia.gnc_fitness.wizard;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A touch outside the focused EditText hides the soft keyboard and takes the focus off the field.
 */
public class FragmentActivityWithKeyBoard extends FragmentActivity {

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View focused = getCurrentFocus();
        if (event.getAction() == MotionEvent.ACTION_DOWN && focused instanceof EditText) {
            Rect r = new Rect();
            focused.getGlobalVisibleRect(r);
            // getGlobalVisibleRect and getRawX/getRawY are both in screen coordinates, so they can
            // be compared directly.
            if (!r.contains((int) event.getRawX(), (int) event.getRawY())) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focused.getWindowToken(), 0);
                focused.clearFocus();
            }
        }
        // The touch is always passed on, so the tapped view still receives it.
        return super.dispatchTouchEvent(event);
    }
}
