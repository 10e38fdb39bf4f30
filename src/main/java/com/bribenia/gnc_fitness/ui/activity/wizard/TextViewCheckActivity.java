/*
 * Adds field validation to the wizard base. validateFields walks a layout depth-first and stops at
 * the first TextView that is empty or whose text starts with "0". It shows a toast for that view,
 * moves focus to it and returns false; when every view passes it returns true.
 */
package com.bribenia.gnc_fitness.ui.activity.wizard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bribenia.gnc_fitness.R;

public class TextViewCheckActivity extends BackBehaviorBaseActivity {

    /**
     * Every TextView subclass is checked, EditText and Button included. A nested group ends the
     * walk only when it returns a non-null view; otherwise scanning goes on with the next sibling.
     */
    private TextView traverseEditTexts(ViewGroup v) {
        TextView invalid = null;
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof TextView) {
                TextView view = (TextView) child;
                if (view.getText().length() == 0 || view.getText().toString().startsWith("0") ) {
                    invalid = view;
                    break;
                }
            } else if (child instanceof ViewGroup) {
                invalid = traverseEditTexts((ViewGroup) child);
                if (invalid != null)
                    break;
            }
        }

        return invalid;
    }

    public boolean validateFields(ViewGroup mainLayout) {
        // request focus on parent view
        getWindow().getDecorView().requestFocus();

        TextView invalidTextView = traverseEditTexts(mainLayout);
        if (invalidTextView != null) {
            // A String tag on the failing view supplies a message for that field; a view without
            // one gets the generic empty-field message.
            if(invalidTextView.getTag() instanceof String)
                Toast.makeText(this, invalidTextView.getTag().toString(), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, R.string.msg_feild_cant_be_empty, Toast.LENGTH_SHORT).show();
            invalidTextView.requestFocus();
        }
        return invalidTextView == null;
    }
}
