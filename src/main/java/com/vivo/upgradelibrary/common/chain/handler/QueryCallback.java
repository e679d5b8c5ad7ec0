package com.vivo.upgradelibrary.common.chain.handler;

import com.vivo.upgradelibrary.common.request.UpgradeTask;

/**
 * Follows a query task: when it sends its request, when a check fails, and when it ends.
 */
public interface QueryCallback<T> {
    void onQueryStart(UpgradeTask task);

    void onQueryFail();

    void onQueryEnd();

    /**
     * The task is about to send its request.
     */
    default void onQuery(UpgradeTask task) {
        onQueryStart(task);
    }
}
