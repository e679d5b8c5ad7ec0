package com.vivo.agent;

import android.os.SystemClock;

import com.vivo.agent.util.LogUtils2;

/**
 * Marks the steps of a wakeup in the log, each with the uptime it happened at, so the time a
 * wakeup takes from one step to the next can be read from the log.
 */
public class TraceUtils {
    private static final String TAG = "WakeupTrace";

    public static void trace(String step) {
        LogUtils2.i(TAG, step + " @" + SystemClock.uptimeMillis());
    }
}
