/*
 * Makes RadioButtons nested at any depth inside this table act as one exclusive group. After
 * inflation, every button gets this layout as its click listener. A click unchecks the previous
 * choice, checks the clicked button, remembers it and reports it to the listener if one is set.
 */
package com.bribenia.gnc_fitness.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;

/**
 * A radio group whose buttons may sit in different TableRows: one is checked at a time, and the
 * chosen one goes to the IItemListener.
 */
public class ToggleButtonGroupTableLayout extends TableLayout implements View.OnClickListener {
    private IItemListener listener;
    private RadioButton checked;

    public ToggleButtonGroupTableLayout(Context context) {
        super(context);
    }

    public ToggleButtonGroupTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once, after the XML children exist; buttons added later in code are never wired.
        listenToButtons(this);
    }

    private void listenToButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton)
                child.setOnClickListener(this);
            else if (child instanceof ViewGroup)
                listenToButtons((ViewGroup) child);
        }
    }

    public void setOnItemChooseListener(IItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        RadioButton button = (RadioButton) v;
        // Clicking the button that is already checked skips the uncheck but still reaches the
        // listener again.
        if (checked != null && checked != button)
            checked.setChecked(false);
        button.setChecked(true);
        checked = button;
        if (listener != null)
            listener.onChoose(button);
    }
}
