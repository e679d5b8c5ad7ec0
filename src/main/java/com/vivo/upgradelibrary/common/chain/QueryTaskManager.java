/*
 * Coordinates update query tasks so that one runs at a time. doQueryProgress does nothing before
 * initialization and answers an empty chain name with code 1. It answers code 5 when another query
 * holds the querying flag or the current task still runs with nodes left. Otherwise it clears the
 * first-query flag and starts the task. The QueryCallback methods keep currentTask up to date and
 * stop the previous task when a new one starts.
 */
package com.vivo.upgradelibrary.common.chain;

import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.UpgradeInitState;
import com.vivo.upgradelibrary.common.request.UpgradeTask;
import com.vivo.upgradelibrary.common.chain.handler.QueryCallback;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class QueryTaskManager
        implements QueryCallback<AppUpdateInfo> {
    private static final String TAG = "AppRequestManager";

    private static final class InstanceHolder {
        private static QueryTaskManager instance = new QueryTaskManager();
    }

    private QueryTaskManager() {
    }

    public static QueryTaskManager getInstance() {
        return QueryTaskManager.InstanceHolder.instance;
    }

    private Map<String, AppUpdateInfo> pendingQueries = new ConcurrentHashMap<String, AppUpdateInfo>();

    /**
     * Copied into a local before each use so the null test and the call act on the same task.
     */
    private UpgradeTask currentTask;

    /**
     * Set when doQueryProgress admits a query; cleared by onQueryStart, onQueryFail and the
     * running-task abort.
     */
    private AtomicBoolean querying = new AtomicBoolean(false);

    @Override
    public final void onQueryStart(UpgradeTask task) {
        // Stopping only clears the old task's running flag, so it halts at its next isRunning
        // check.
        UpgradeTask current = currentTask;
        if (current != null) {
            UpgradeLogger.debug(TAG, "current task cancel " + current.getThreadId());
            current.stopTask();
        }
        currentTask = task;
        querying.compareAndSet(true, false);
        UpgradeLogger.debug(TAG, "new Query start " + task.getThreadId());
    }

    @Override
    public final void onQueryFail() {
        querying.compareAndSet(true, false);
        UpgradeLogger.debug(TAG, "onQueryChainFail " + Thread.currentThread().getId());
    }

    @Override
    public final void onQueryEnd() {
        UpgradeLogger.debug(TAG, "onQueryEnd " + Thread.currentThread().getId());

        UpgradeTask current = currentTask;
        // Only the current task's own thread may clear it, so an older task ending after a newer
        // one started leaves the newer one registered.
        if (current != null && String.valueOf(current.getThreadId())
                .equals(String.valueOf(Thread.currentThread().getId()))) {
            currentTask = null;
        }
    }

    public final boolean isQuerying() {
        UpgradeTask cache = currentTask;
        // False between startTask and the task thread's run, because running is set only inside
        // run.
        return cache != null && cache.isRunning();
    }

    private AppUpdateInfo queryInfo;

    public final void setQueryInfo(AppUpdateInfo queryInfo) {
        this.queryInfo = queryInfo;
    }

    public final AppUpdateInfo getQueryInfo() {
        return queryInfo;
    }

    public final void doQueryProgress(String chainName, UpgradeTask task) {
        UpgradeInitState.getInstance();
        if (!UpgradeInitState.isInitialized()) {
            UpgradeLogger.info(TAG, "doQueryProgress , not query before init");
            return;
        }
        UpgradeTask cache = currentTask;
        if (TextUtils.isEmpty(chainName)) {
            task.postResult(1, null, 4);
            return;
        }
        // A held flag alone does not abort: a task that still has nodes continues even while
        // another query holds it.
        if (!querying.compareAndSet(false, true) && !task.hasMoreNodes()) {
            UpgradeLogger.info(TAG, "doQueryProgress , had query checking , abort");
            task.postResult(5, null, 4);
            return;
        }

        // A running current task with nodes left wins; the new task gets code 5 and the flag taken
        // above is released.
        if (cache != null && cache.hasMoreNodes() && cache.isRunning()) {
            UpgradeLogger.info(TAG, "user query was execute ， new quest abort");
            task.postResult(5, null, 4);
            querying.compareAndSet(true, false);
            return;
        }
        UpgradeInitState.getInstance();
        UpgradeInitState.setFirstQuery(false);
        task.startTask();
    }

    public final void cancelQuery() {
        UpgradeTask task = currentTask;
        if (task != null) {
            task.stopTask();
        }
        // Cleared even while the stopped task is still finishing, so isQuerying turns false at
        // once.
        currentTask = null;
    }


}
