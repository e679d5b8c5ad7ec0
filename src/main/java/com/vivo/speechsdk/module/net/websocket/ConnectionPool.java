/*
 * Keeps a process-wide set of reusable WebSocket connections: the map, limits and flags are static
 * and shared by every ConnectionPool instance. addConnection registers a member, only while
 * pooling is enabled, and starts one background clean task if none is running. acquireConnection
 * hands out the first healthy member that accepts the URL. The clean task loops over
 * cleanIdleConnections, which drops unhealthy members and evicts the longest-unused one once it
 * passes the keep time or idle members exceed the limit. It then returns how long to wait before
 * the next pass, or -1 once nothing remains, ending the task.
 */
package com.vivo.speechsdk.module.net.websocket;

import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import com.vivo.speechsdk.common.thread.DefaultThreadFactory;
import com.vivo.speechsdk.common.thread.WebSocketPoolInfo;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.tools.SdkToolClient;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ConnectionPool {

    private static final String TAG = "WebSocketPool";

    /**
     * Defaults: five idle members and 30 seconds of keep time.
     */
    public static final int MAX_CONNECTIONS = 5;
    public static final long DEFAULT_KEEP_TIME_MS = 30 * 1000L;

    /**
     * Core size 0 with a SynchronousQueue, so each submitted clean task gets a thread created on
     * demand and dropped after 60 idle seconds.
     */
    private final static ExecutorService cleanExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new DefaultThreadFactory("WebSocket Connection Pool, thread No.", true)
    );

    private static final Object cleanLock = new Object();
    private static final Object PRESENT = new Object();
    /**
     * Used as a concurrent set with PRESENT as placeholder value; its iterators tolerate the
     * removals made while looping in cleanIdleConnections.
     */
    private static ConcurrentHashMap<PoolMember, Object> connections = new ConcurrentHashMap<>();
    private static long keepTimeMs;
    private static int maxConnNum;
    /**
     * Prevents a second clean task. It is set under the class lock in addConnection and cleared
     * under the same lock when the task stops, so an add after that point starts a fresh task.
     */
    private static AtomicBoolean cleanThreadRunning = new AtomicBoolean(false);
    private static boolean poolEnabled = false;

    private CleanThread cleanTask;

    public ConnectionPool() {
        this(MAX_CONNECTIONS, DEFAULT_KEEP_TIME_MS);
    }


    public ConnectionPool(long keepTimeMs) {
        this(MAX_CONNECTIONS, keepTimeMs);
    }

    /**
     * Every constructor overwrites the shared limit and keep time, affecting all instances and the
     * running clean task from its next pass.
     */
    public ConnectionPool(int maxIdleConn, long keepAliveTime) {
        maxConnNum = maxIdleConn;
        ConnectionPool.keepTimeMs = keepAliveTime;
        cleanTask = new CleanThread();
    }

    /*
     *  指定连接保活时长
     */
    public void setKeepTime(long keepTime) {
        synchronized (ConnectionPool.class) {
            ConnectionPool.keepTimeMs = keepTime;
        }
    }

    public long getKeepTime() {
        return keepTimeMs;
    }


    /**
     * Removes without calling destroy.
     */
    public void removeConnection(PoolMember conn) {
        LogUtil.i(TAG, "remove from pool");
        connections.remove(conn);
    }

    public void setMaxConnNum(int maxConnNum) {
        /*
        WebSocket 可复用的链接个数
         */
        synchronized (ConnectionPool.class) {
            ConnectionPool.maxConnNum = maxConnNum;
        }
    }

    public int getConnectionCount() {
        synchronized (ConnectionPool.class) {
            return connections.size();
        }
    }

    public void setPoolEnabled(boolean enable) {
        synchronized (ConnectionPool.class) {
            poolEnabled = enable;
        }
    }

    public boolean isPoolEnabled() {
        return poolEnabled;
    }

    /**
     * Destroys then forgets every member; a running clean task finds the map empty on its next
     * pass and stops.
     */
    public void clear() {
        destroyAll();
        connections.clear();
    }

    /**
     * Identity comparison over the keys; true only for the very same object.
     */
    public boolean containsConnection(PoolMember conn) {
        LogUtil.i(TAG, "checkConnection");

        if (conn != null) {
            for (PoolMember member : connections.keySet()) {
                if (member == conn) {
                    return true;
                } else {
                    LogUtil.i(TAG, "this connection in pool");
                }
            }
        }
        LogUtil.i(TAG, "this connection not in pool");
        return false;
    }

    public void addConnection(PoolMember conn) {
        if (conn != null) {
            synchronized (ConnectionPool.class) {
                if (!poolEnabled) {
                    LogUtil.i(TAG, "pool is disable");
                    return;
                }

                LogUtil.i(TAG, "addConnection");

                connections.put(conn, PRESENT);

                if (!cleanThreadRunning.get()) {
                    cleanThreadRunning.set(true);
                    LogUtil.d(TAG, "execute CleanThread");
                    cleanExecutor.execute(cleanTask);
                }
            }
        }
    }

    /**
     * Marks and returns the first member, in map iteration order, that is healthy and accepts the
     * parsed URL. The member stays in the map, so cleanup still sees it. A null URL or no match
     * returns null.
     */
    public synchronized PoolMember acquireConnection(String url) {
        if (url == null) {
            return null;
        }
        LogUtil.d(TAG, "check pool list to find a available connection | count " + connections.size());
        for (final PoolMember conn : connections.keySet()) {
            boolean availableUrl = conn.isAvailable(Uri.parse(url));
            boolean isHealthy = conn.isHealthy();
            if (availableUrl && isHealthy) {
                LogUtil.i(TAG, "has find a available connection");
                conn.setIntoUse();
                return conn;
            }
        }

        return null;
    }


    /**
     * Takes the instance lock and then the class lock, so it does not overlap acquireConnection on
     * the same instance, nor addConnection or the setters. The eviction candidate is the healthy
     * member with the largest now minus idleAtTime, idle or not; a member with no positive gap is
     * never chosen.
     */
    private synchronized long cleanIdleConnections(long now) {
        synchronized (ConnectionPool.class) {
        LogUtil.d(TAG, "clean thread function start now=" + now);
        PoolMember term = null;
        long longestNoUseTime = 0;
        int idleConnNum = 0;
        int communicationNum = 0;
        int unhealthyConnNum = 0;

        for (PoolMember c : connections.keySet()) {
            // Unhealthy members are removed and destroyed here and left out of the counts and the
            // eviction choice.
            if (!c.isHealthy()) {
                LogUtil.i(TAG, "unhealthy conn destroy");
                unhealthyConnNum++;
                connections.remove(c);
                c.destroy();
                continue;
            }

            if (c.isIdle()) {
                idleConnNum++;
            } else {
                communicationNum++;
            }

            long noUseTime = now - c.idleAtTime();
            if (noUseTime > longestNoUseTime) {
                term = c;
                longestNoUseTime = noUseTime;
            }
        }

        WebSocketPoolInfo info = new WebSocketPoolInfo();
        info.setInfo(connections.size(), idleConnNum, communicationNum, longestNoUseTime, unhealthyConnNum, maxConnNum, keepTimeMs);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_info_content", info);
        SdkToolClient.getInstance().sendBundle(10008, bundle);

        LogUtil.i(TAG, " idle =" + idleConnNum +
                " communicationNum =" + communicationNum +
                " longestIdleDur =" + longestNoUseTime +
                " unhealthyConnNum =" + unhealthyConnNum +
                " mConnKeepTime =" + keepTimeMs +
                " mMaxConnNum=" + maxConnNum +
                " now =" + now);
        // && binds tighter than ||: evict when the candidate has been unused for at least
        // keepTimeMs, or when idle members outnumber maxConnNum; returning 0 starts another pass
        // almost at once.
        if (term != null && longestNoUseTime >= keepTimeMs || idleConnNum > maxConnNum) {
            if (term != null) {
                connections.remove(term);
                LogUtil.i(TAG, "clear longestNoUseTime conn");
            }

            if (term != null) {
                term.destroy();
            }

            LogUtil.d(TAG, "clean thread function end=" + System.currentTimeMillis());
            return 0;
        } else if (idleConnNum > 0) {
            return keepTimeMs - longestNoUseTime;
        } else if (communicationNum > 0) {
            return keepTimeMs;
        } else {
            // No healthy member was counted; anything left is destroyed and removed before the
            // task stops.
            if (!connections.isEmpty()) {

                LogUtil.e(TAG, "clean pool want to close, but conn list is not empty");
                Iterator<PoolMember> iterator = connections.keySet().iterator();
                while (iterator.hasNext()) {
                    PoolMember next = iterator.next();
                    if (next != null) {
                        LogUtil.e(TAG, "error conn isHealthy =" + next.isHealthy()
                                + " isIdle =" + next.isIdle()
                                + " idleTime =" + next.idleAtTime()
                                + " now =" + now);
                        next.destroy();
                        iterator.remove();
                    }
                }
            }

            cleanThreadRunning.set(false);
            return -1;
        }
        }
    }

    private void destroyAll() {
        for (PoolMember c : connections.keySet()) {
            c.destroy();
        }
    }

    final class CleanThread implements Runnable {
        @Override

        public void run() {
            for (; ; ) {
                // The returned delay is in milliseconds, matching elapsedRealtime and Object.wait.
                long waitNanos = cleanIdleConnections(SystemClock.elapsedRealtime());
                if (waitNanos == -1) {
                    LogUtil.i(TAG, "Clean Thread Closed");
                    return;
                }

                if (waitNanos >= 0) {
                    synchronized (cleanLock) {
                        try {
                            LogUtil.i(TAG, "clean thread waitNanos=" + waitNanos);
                            // Nothing here notifies cleanLock, so the wait ends only on timeout or
                            // interrupt; a pass that asks to run again at once (0) waits a
                            // millisecond, so in-use members under a keep time of 0 are not polled
                            // in a busy loop.
                            cleanLock.wait(Math.max(waitNanos, 1));
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Contract for pooled connections. isAvailable decides URL reuse, and idleAtTime gives the
     * clock value, compared with elapsedRealtime, from which unused time is measured. setIntoUse
     * is called when acquireConnection hands a member out, and destroy when it is evicted or
     * cleared.
     */
    public interface PoolMember {
        boolean isAvailable(Uri toUri);

        boolean isHealthy();

        boolean isIdle();

        long idleAtTime();

        void setIntoUse();

        void destroy();
    }
}
