package com.vivo.springkit.nestedScroll;

import android.view.View;

/**
 * Scrolling of a nested layout's content, and the spring offset of the layout.
 */
public interface ScrollListener {
    void onNestedScrolled(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);

    void onSpringOffset(float offset);
}
