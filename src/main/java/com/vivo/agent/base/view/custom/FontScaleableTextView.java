package com.vivo.agent.base.view.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.vivo.agent.base.util.FontSizeUtils;

/**
 * A text view whose text follows the system font size only up to a given level (1-n; 0 or less
 * leaves it unlimited).
 */
public class FontScaleableTextView extends AppCompatTextView {
    public FontScaleableTextView(Context context) {
        super(context);
    }

    public FontScaleableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontScaleableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFontScaleLevel(int level) {
        FontSizeUtils.limitTextViewFontSize(getContext(), this, level);
    }
}
