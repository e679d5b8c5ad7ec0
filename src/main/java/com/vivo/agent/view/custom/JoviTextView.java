package com.vivo.agent.view.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView of the app's settings screens.
 */
public class JoviTextView extends AppCompatTextView {
    public JoviTextView(Context context) {
        super(context);
    }

    public JoviTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JoviTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
