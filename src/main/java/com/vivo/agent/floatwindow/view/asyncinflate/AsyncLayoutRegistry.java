/*
 * Keeps one layout preloader per Context and reuses it until that preloader is flagged destroyed.
 * Each manager starts inflations through an AsyncInflater and adds one CountDownLatch per request
 * to a queue kept for each layout id. When an inflation finishes, its view is appended to that
 * layout's view queue and a latch is released. obtainView pairs the head latch with the head view
 * and waits up to a timeout. It falls back to a plain LayoutInflater inflate when nothing is
 * queued, the wait fails, or the view lacks the requested child. Layouts preloaded with auto-add
 * are inflated again about a second after each view is taken, via ThreadPoster on the main looper.
 */
package com.vivo.agent.floatwindow.view.asyncinflate;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.util.LogUtils2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AsyncLayoutRegistry {

    /**
     * Keyed by buildKey; a destroyed manager's entry is overwritten by its replacement, not
     * removed.
     */
    private static Map<String, AsyncLayoutManager> instances = new HashMap<>();

    private AsyncLayoutRegistry() {
    }

    /**
     * Double-checked: a fast read outside the lock, then a second read inside it so only one
     * thread builds the replacement for a missing or destroyed manager.
     */
    public static AsyncLayoutManager getInstance(Context context) {
        String key = buildKey(context);
        AsyncLayoutManager manager = instances.get(key);
        if (manager == null || manager.destroyed) {
            synchronized (AsyncLayoutRegistry.class) {
                manager = instances.get(key);
                if (manager == null || manager.destroyed) {
                    manager = new AsyncLayoutManager();
                    LogUtils2.debug(key, "browser async mgr create:" + manager);
                    instances.put(key, manager);
                }
            }
        }
        return manager;
    }

    private static String buildKey(Context context) {
        // Class name, "@", then the hashCode in hex, so a context whose hashCode is 255 yields a
        // key ending in "@ff".
        return context.getClass().getName() + "@" + Integer.toHexString(context.hashCode());
    }

    public static class AsyncLayoutManager {
        /**
         * Per layout id, one latch per started inflation, in start order; obtainView waits on the
         * head latch.
         */
        private SparseArray<LinkedList<CountDownLatch>> latchQueues = new SparseArray<>();
        /**
         * Per layout id, finished views in completion order; the head view is consumed together
         * with the head latch in removeHead, pairing them by position.
         */
        private SparseArray<LinkedList<View>> viewQueues = new SparseArray<>();
        /**
         * Layout ids whose queue is refilled after each view is taken.
         */
        private Set<Integer> replenishIds = new HashSet<>();
        private AsyncInflater inflater;
        /**
         * Read inside and outside the lock; when true, preloads do nothing, finished views are
         * dropped and obtainView inflates synchronously.
         */
        private volatile boolean destroyed = false;

        /**
         * Guards view-queue appends from the inflate callback against the dequeue and trimming in
         * handleAsyncInflated.
         */
        private Object lock = new Object();

        private static boolean sDebugEnabled = false;

        private AsyncLayoutManager() {
        }

        public void preload(Context context, int layoutId, ViewGroup root) {
            preloadMultiple(context, layoutId, root, 1, false);
        }

        public void preloadMultiple(Context context, int layoutId, ViewGroup root,
                                    int max, boolean autoAddQueue) {
            // Only a view queue blocks this, so inflations still in flight do not: two calls
            // before any inflation finishes start both batches.
            if (context == null || destroyed || viewQueues.get(layoutId) != null) {
                return;
            }
            if (autoAddQueue) {
                replenishIds.add(layoutId);
            }
            final int inflateMax = max;
            // For example max 3 queues three latches and starts three inflations; max 0 starts
            // none but still registers the replenish id.
            for (int i = 0; i < inflateMax; i++) {
                inflateAsync(context, layoutId, root);
            }
        }

        private void inflateAsync(Context context, int layoutId, ViewGroup root) {
            LinkedList<CountDownLatch> latchQueue = latchQueues.get(layoutId);
            if (latchQueue == null) {
                latchQueue = new LinkedList<>();
                latchQueues.put(layoutId, latchQueue);
            }
            final CountDownLatch latch = new CountDownLatch(1);
            // The latch is queued before inflate is called, so obtainView can find it and wait
            // while the inflation is pending.
            latchQueue.add(latch);
            getInflater(context).inflate(layoutId, root, (view, resid, parent1) ->
                    onInflateFinished(latch, view, resid, parent1));
        }

        /**
         * When destroyed the view is discarded and the latch is never released, so a waiter in
         * obtainView returns only at its timeout.
         */
        private void onInflateFinished(CountDownLatch latch, View view, int resid,
                                       ViewGroup parent) {
            synchronized (lock) {
                logLayout(resid, "inflate finish:" + view + " destory:" + destroyed);
                if (destroyed) {
                    return;
                }
                LinkedList<View> viewQueue = viewQueues.get(resid);
                if (viewQueue == null) {
                    viewQueue = new LinkedList<>();
                    viewQueues.put(resid, viewQueue);
                }
                viewQueue.add(view);
            }
            // Released after the view is queued, so a thread woken by this latch finds a view
            // through peekView.
            latch.countDown();
        }

        /**
         * Built once from the first context passed; later calls reuse it whatever context they
         * pass.
         */
        private AsyncInflater getInflater(Context context) {
            if (inflater == null) {
                inflater = new AsyncInflater(context);
            }
            return inflater;
        }

        public View getView(Context context, int layoutId, long timeoutMillis, int childId) {
            return obtainView(context, layoutId, null, false, timeoutMillis, childId);
        }

        /**
         * childId -1 skips the child check; otherwise the queued view is used only if
         * findViewById(childId) finds that child.
         */
        public View obtainView(Context context, int layoutId, ViewGroup root,
                               boolean attachToRoot, long timeoutMillis, int childId) {
            CountDownLatch latch = peekLatch(layoutId);
            logLayout(layoutId, "start wait latch:" + latch + " destory:" + destroyed);
            if (latch == null || destroyed) {
                logLayout(layoutId, "async inflate wait ,but lock is null");
                return LayoutInflater.from(context).inflate(layoutId, root, attachToRoot);
            }
            try {
                View inflateView = peekView(layoutId);
                // Fast path: the head latch is already released and a view is queued, so it is
                // taken without waiting.
                if (latch.getCount() == 0 && inflateView != null) {
                    if(childId == -1) {
                        return handleAsyncInflated(inflateView, layoutId, root, attachToRoot);
                    }
                    View view = inflateView.findViewById(childId);
                    if (view != null){
                        logLayout(layoutId, "find view");
                        return handleAsyncInflated(inflateView, layoutId, root, attachToRoot);
                    } else {
                        logLayout(layoutId, "check child id,find none!!!");
                    }
                }
                // await returns false on timeout; with timeoutMillis 0 it returns at once, true
                // only if the count is already 0.
                boolean isCompleted = latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
                inflateView = peekView(layoutId);
                if (!isCompleted || inflateView == null) {
                    logLayout(layoutId, "async inflate timeout");
                    return LayoutInflater.from(context).inflate(layoutId, root, attachToRoot);
                }
                if(childId == -1) {
                    return handleAsyncInflated(inflateView, layoutId, root, attachToRoot);
                }
                // If the child is missing, the queued view is left in place and control falls
                // through to the synchronous inflate below.
                View view = inflateView.findViewById(childId);
                if (view != null) {
                    return handleAsyncInflated(inflateView, layoutId, root, attachToRoot);
                } else {
                    logLayout(layoutId, "check child id,find none!!!");
                }
            } catch (InterruptedException ex) {
                // An interrupted wait is logged and ends in the same synchronous fallback.
                LogUtils2.warn("AsyncLayMgr", "wait inflate exception", ex);
            }

            logLayout(layoutId, "async inflate wait ,but lock is null");
            return LayoutInflater.from(context).inflate(layoutId, root, attachToRoot);
        }

        /**
         * Drops the head latch and view, and removes both map entries when the layout is not
         * replenished and no latches remain. That lets a later preloadMultiple for the layout pass
         * its view-queue check again.
         */
        private View handleAsyncInflated(View view, int layoutId, ViewGroup root,
                                         boolean attachToRoot) {
            logLayout(layoutId, "handle async infalte");
            synchronized (lock) {
                removeHead(layoutId);
                if (!replenishIds.contains(layoutId) && (latchQueues.get(layoutId) == null
                        || latchQueues.get(layoutId).isEmpty())) {
                    viewQueues.remove(layoutId);
                    latchQueues.remove(layoutId);
                }
            }
            if (replenishIds.contains(layoutId)) {
                logLayout(layoutId, "need replenish");
                // Refill is posted 1000 ms later and uses the handed-out view's context.
                ThreadPoster.getInstance().postDelayed(() -> replenish(view, layoutId, root), 1000L);
            }
            return attachView(view, root, attachToRoot);
        }

        private void replenish(View view, int layoutId, ViewGroup root) {
            inflateAsync(view.getContext(), layoutId, root);
        }

        /**
         * Applies the root's own layout params, not the view's, rebuilt as
         * AbsListView.LayoutParams when the root is an AbsListView. The view is returned even when
         * it is attached.
         */
        private View attachView(View view, ViewGroup root, boolean attachToRoot) {
            if (root == null || view == null) {
                return view;
            }
            ViewGroup.LayoutParams params = root.getLayoutParams();
            if (attachToRoot) {
                if (params != null) {
                    if (root instanceof AbsListView) {
                        root.addView(view, new AbsListView.LayoutParams(params));
                    } else {
                        root.addView(view, new ViewGroup.LayoutParams(params));
                    }
                } else {
                    root.addView(view);
                }
            } else {
                if (params != null) {
                    if (root instanceof AbsListView) {
                        view.setLayoutParams(new AbsListView.LayoutParams(params));
                    } else {
                        view.setLayoutParams(new ViewGroup.LayoutParams(params));
                    }
                }
            }
            return view;
        }

        /**
         * Peeks without removing and without taking the lock.
         */
        private CountDownLatch peekLatch(int layoutId) {
            LinkedList<CountDownLatch> latchQueue = latchQueues.get(layoutId);
            return latchQueue != null ? latchQueue.peek() : null;
        }

        private View peekView(int layoutId) {
            LinkedList<View> viewQueue = viewQueues.get(layoutId);
            return viewQueue != null ? viewQueue.peek() : null;
        }

        /**
         * Consumes one entry from each queue so the head latch and head view stay paired.
         */
        private void removeHead(int layoutId) {
            LinkedList<CountDownLatch> latchQueue = latchQueues.get(layoutId);
            if (latchQueue != null) {
                latchQueue.poll();
            }
            LinkedList<View> viewQueue = viewQueues.get(layoutId);
            if (viewQueue != null) {
                viewQueue.poll();
            }
        }

        /**
         * Logs only when sDebugEnabled is set, resolving the layout's resource name through the
         * application context.
         */
        private static void logLayout(int layoutId, String msg) {
            if (sDebugEnabled) {
                LogUtils2.info("AsyncLayMgr", "layout:"
                        + AgentApplication.getContext().getResources().getResourceName(layoutId) + " " + msg);
            }
        }
    }

}
