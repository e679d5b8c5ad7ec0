/*
 * Declares one callback, onLoadMore, which LoadMoreFooterLayoutAdapter implements with an empty
 * body.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

public interface LoadMoreListener {
    void onLoadMore();
}
