package com.vivo.speechsdk.module.api.asr;

import android.os.SystemClock;
import android.util.SparseArray;

/**
 * Marks the steps of the current ASR session (1 start, 2 record start, 4 speech start, 5 socket
 * open, 7 server started, 8 result, 1000 connect...) with their time and extra value, and its last
 * error code. A new session starts at step 1.
 */
public class SessionTracker {

    private static final SessionTracker INSTANCE = new SessionTracker();

    private final SparseArray<long[]> steps = new SparseArray<>();
    private volatile int lastError = 0;

    public static SessionTracker getInstance() {
        return INSTANCE;
    }

    public void track(int step) {
        track(step, 0);
    }

    public synchronized void track(int step, int value) {
        if (step == 1) {
            steps.clear();
            lastError = 0;
        }
        steps.put(step, new long[]{SystemClock.elapsedRealtime(), value});
    }

    public void error(int code) {
        lastError = code;
    }

    public int getLastError() {
        return lastError;
    }

    /** Time of the step, or -1 when it was not reached in this session. */
    public synchronized long timeOf(int step) {
        long[] v = steps.get(step);
        return v == null ? -1 : v[0];
    }
}
