/*
 * Binds an EditText to a ParametrProvider through a behaviour. Setting the behaviour shows the
 * stored value, focus changes save and redisplay, and clicks pass the stored value to the
 * behaviour. Every display reads the provider again, so the text always reflects what was stored.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.ParametrProvider;

/**
 * An EditText bound to a stored value. While focused it shows the value for editing; when it loses
 * focus the typed text is converted by the behaviour and stored.
 */
public class EditTextParametrBase extends EditText {
    private ParametrProvider provider;
    private IEditTextBehaviorProcessor processor;

    public EditTextParametrBase(Context context, AttributeSet attrs, ParametrProvider provider) {
        super(context, attrs);
        this.provider = provider;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (processor != null) processor.onClick(EditTextParametrBase.this.provider.load());
            }
        });
    }

    public ParametrProvider getProvider() {
        return provider;
    }

    public void setEditTextBehaviorProcessor(IEditTextBehaviorProcessor processor) {
        this.processor = processor;
        // Shows the stored value at once, so the field is filled as soon as a behaviour is
        // attached.
        reload();
    }

    public void reload() {
        if (processor != null) processor.showFromLoad(provider.load());
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (processor == null) return;
        // Empty text is never saved, so clearing the field and leaving it restores the stored
        // value.
        if (!focused && getText().length() > 0) {
            try {
                provider.save(processor.convertFromUI(getText().toString()));
            } catch (NumberFormatException e) {
                // keeps the stored value
            }
        }
        // Runs after the save so the text shows the new value; after a rejected entry it shows the
        // old one.
        processor.showOnFocus(focused, provider.load());
    }
}
