/*
 * Binds a TextView to a ParametrProvider. Attaching a behaviour displays the stored value. Each
 * click loads the value again and passes it to the behaviour, which may edit and save it.
 */
package com.bribenia.gnc_fitness.ui.View.ParametrsViews.BaseEditText;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.ParametrProvider;

/**
 * A TextView bound to a stored value: it shows the value through its behaviour and hands a click
 * to the behaviour together with the stored value.
 */
public class TextViewParametrBase extends TextView {
    private ParametrProvider provider;
    private ITextViewBehaviorProcessor processor;

    public TextViewParametrBase(Context context, AttributeSet attrs, ParametrProvider provider) {
        super(context, attrs);
        this.provider = provider;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading on every click gives the behaviour the latest stored value, not the one
                // shown when the behaviour was attached.
                if (processor != null) processor.onClick(TextViewParametrBase.this.provider.load());
            }
        });
    }

    public ParametrProvider getProvider() {
        return provider;
    }

    public void setTextViewBehaviorProcessor(ITextViewBehaviorProcessor processor) {
        this.processor = processor;
        // The processor must not be null, because it is used straight away.
        processor.showFromLoad(provider.load());
    }
}
