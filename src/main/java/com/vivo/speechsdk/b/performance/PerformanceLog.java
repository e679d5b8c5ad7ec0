/*
 * Measures wall-clock time between a named start and finish and logs each duration. Every method
 * does nothing, or returns 0, until setEnabled(true). Start times are kept in a static map keyed
 * by the event name joined with an id. finish removes the entry, so each start is measured once,
 * and a finish without a matching start returns 0 and logs nothing. recordStart and finish are
 * synchronized on the class, which guards the shared collections.
 */
package com.vivo.speechsdk.b.performance;

import com.vivo.speechsdk.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PerformanceLog {

    private static final String TAG = "PerformanceLog";

    private static HashMap<String, Long> timings = new HashMap<>();

    private static ArrayList<String> markedNames = new ArrayList<>();

    private static boolean enabled = false;

    public static void setEnabled(boolean e) {
        enabled = e;
    }

    public static void stopWithId(String eventName, int id) {
        if (!enabled) return;
        finish(eventName, id);
    }

    public static void stop(String eventName) {
        if (!enabled) return;
        stopWithId(eventName, 0);
    }

    public static void start(String eventName) {
        if (!enabled) return;
        startTimer(eventName, false);
    }

    public static void startTimer(String eventName, boolean singleTimeRecord) {
        if (!enabled) return;
        recordStart(eventName, singleTimeRecord, 0);
    }

    public static long elapsed(String eventName) {
        if (!enabled) return 0;
        return finish(eventName, 0);
    }

    public synchronized static void recordStart(String eventName, boolean singleTimeRecord, int id) {
        if (!enabled) return;
        // Names in markedNames are never removed, so a single-time event starts at most once per
        // process. A plain restart overwrites the earlier start time.
        if (markedNames.contains(eventName)) {
            return;
        }
        if (singleTimeRecord) {
            markedNames.add(eventName);
        }
        // The key is plain concatenation, so "asr" with id 3 becomes "asr3"; start and stop both
        // use id 0, so their keys match.
        timings.put(eventName + String.valueOf(id), System.currentTimeMillis());
    }

    public synchronized static long finish(String eventName, int id) {
        if (!enabled) return 0;
        String idName = eventName + id;
        long timing = 0;
        if (timings.containsKey(idName)) {
            long timingValue = timings.remove(idName);
            // Uses the system clock, so adjusting the clock during a measurement changes the
            // result.
            long elapsedTime = System.currentTimeMillis() - timingValue;
            timing = elapsedTime;
            LogUtil.w(TAG, new StringBuilder(eventName).append("=").append(elapsedTime).append("ms").toString());
        }
        return timing;
    }

}
