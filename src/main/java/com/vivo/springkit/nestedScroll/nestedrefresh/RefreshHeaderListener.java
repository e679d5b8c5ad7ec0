/*
 * Declares one callback, onRefreshStart, which RefreshHeaderLayoutAdapter implements with an empty
 * body.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

public interface RefreshHeaderListener {
    void onRefreshStart();
}
