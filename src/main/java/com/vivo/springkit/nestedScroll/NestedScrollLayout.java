package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The name layouts give NestedDragLayout (its attributes are the NestedScrollLayout styleable).
 */
public class NestedScrollLayout extends NestedDragLayout {
    public NestedScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
