/*
 * Base thread for one upgrade query. The caller sets the listener and exit callback; startTask
 * then runs prepare on the calling thread and starts the thread. run moves both into
 * thread-locals, copies the global upgrade flags into BaseRequest's per-thread flags, marks the
 * task running and calls execute. postResult hands at most one result per run to the main thread.
 * stopTask only clears running, so execute must poll isRunning to stop.
 */
package com.vivo.upgradelibrary.common.request;

import android.os.Handler;
import android.os.Looper;

import com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback;
import com.vivo.upgradelibrary.common.modulebridge.UpgradeFlags;
import com.vivo.upgradelibrary.common.net.BaseRequest;
import com.vivo.upgradelibrary.common.chain.QueryListenerAdapter;
import com.vivo.upgradelibrary.common.chain.handler.QueryCallback;
import com.vivo.upgradelibrary.common.chain.handler.UpgradeChain;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class UpgradeTask<T> extends Thread {
    protected String name;
    protected QueryCallback<T> callback;
    protected List<UpgradeChain<T>> chainNodes = new ArrayList<UpgradeChain<T>>();
    private QueryListenerAdapter listener;
    private ThreadLocal<QueryListenerAdapter> threadListener = new ThreadLocal<QueryListenerAdapter>();
    private OnExitApplicationCallback exitCallback;
    private ThreadLocal<OnExitApplicationCallback> threadExitCallback = new ThreadLocal<OnExitApplicationCallback>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    protected volatile boolean running = false;
    private long threadId = -1L;

    protected UpgradeTask(String name, QueryCallback<T> callback) {
        this.name = name;
        this.callback = callback;
    }

    public abstract boolean hasMoreNodes();

    protected abstract void prepare();

    protected abstract void execute();

    protected final void addNode(UpgradeChain<T> node) {
        chainNodes.add(node);
    }

    public final void setListener(QueryListenerAdapter listener) {
        this.listener = listener;
    }

    public final void setExitCallback(OnExitApplicationCallback exitCallback) {
        this.exitCallback = exitCallback;
    }

    /**
     * prepare finishes on the caller's thread before the new thread begins execute; calling this
     * twice throws IllegalThreadStateException from Thread.start.
     */
    public final void startTask() {
        prepare();
        start();
    }

    public final void stopTask() {
        running = false;
    }

    public final boolean isRunning() {
        return running;
    }

    public final long getThreadId() {
        return threadId;
    }

    @Override
    public void run() {
        threadId = Thread.currentThread().getId();
        BaseRequest.threadFlags.set(UpgradeFlags.getFlags());
        threadListener.set(listener);
        threadExitCallback.set(exitCallback);
        // After the move, the listener is reachable only from this thread through threadListener,
        // so postResult called from any other thread finds null and returns.
        listener = null;
        exitCallback = null;
        running = true;
        execute();

        // Called whether execute finished, failed or was stopped; running is cleared only after
        // it.
        if (callback != null) {
            callback.onQueryEnd();
        }
        running = false;
    }

    public final void notifyFailure(AppUpdateInfo info) {
        postResult(-1, info, 2);
    }

    public final void postResult(int code, AppUpdateInfo info, int requestType) {
        QueryListenerAdapter listener = threadListener.get();
        // Delivery needs the task still running and the caller on the task thread, where
        // threadListener was set.
        if (!running || mainHandler == null || listener == null) {
            return;
        }
        // Cleared before posting, so a later postResult or notifyFailure delivers nothing and a
        // chain loop polling isRunning stops at its next node.
        running = false;
        mainHandler.post(new ChainCallbackRunnable(this, info, listener, code, requestType));
    }

    public final OnExitApplicationCallback getThreadExitCallback() {
        return threadExitCallback.get();
    }
}
