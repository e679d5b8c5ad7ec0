/*
 * Declares a single callback, onRefreshComplete, taking no arguments and returning nothing.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

public interface RefreshStateListener {
    void onRefreshComplete();
}
