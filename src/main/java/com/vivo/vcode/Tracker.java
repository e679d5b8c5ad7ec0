package com.vivo.vcode;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.tracker.TaskDispatcher;
import com.vivo.vcodeimpl.TrackerImpl;

/**
 * Public API for reporting events. Each call returns at once; the event is handed to the SDK's
 * core on its own thread, in the order of the calls.
 */
public final class Tracker {
    private Tracker() {
    }

    public static void onSingleEvent(final SingleEvent event) {
        TaskDispatcher.getInstance().execute(() -> TrackerImpl.getInstance().onSingleEvent(event));
    }

    public static void onTraceEvent(final TraceEvent event) {
        TaskDispatcher.getInstance().execute(() -> TrackerImpl.getInstance().onTraceEvent(event));
    }

    public static void onDataEvent(final DataEvent event) {
        TaskDispatcher.getInstance().execute(() -> TrackerImpl.getInstance().onDataEvent(event));
    }
}
