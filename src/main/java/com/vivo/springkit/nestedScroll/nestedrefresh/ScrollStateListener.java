/*
 * Declares a single callback, onLoadComplete, taking no arguments and returning nothing.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

public interface ScrollStateListener {
    void onLoadComplete();
}
