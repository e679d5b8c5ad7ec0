package com.vivo.agent;

import android.os.SystemClock;
import android.util.Log;

/**
 * Startup trace: each line carries the uptime in ms, so the steps of a process start can be timed.
 */
public class StartupLog {
    private static final String TAG = "StartupLog";

    public static void log(String msg) {
        Log.i(TAG, SystemClock.uptimeMillis() + " " + msg);
    }
}
