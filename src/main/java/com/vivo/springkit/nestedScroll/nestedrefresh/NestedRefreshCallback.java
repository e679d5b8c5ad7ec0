/*
 * Pull callbacks: onPull receives the current offset and three state flags, alongside release,
 * complete, reset and finish notifications.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

public interface NestedRefreshCallback {
    void onPull(int offset, boolean pullEnough, boolean pullFromRecyclerView, boolean refreshing);

    void onRelease();

    void onComplete();

    void onReset();

    void onFinish();
}
