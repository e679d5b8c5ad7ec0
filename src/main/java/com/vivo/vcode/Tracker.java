package com.vivo.vcode;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.tracker.TaskDispatcher;

/**
 * Public API for reporting events. Each call returns at once; the event is handed to the SDK's
 * implementation (com.vivo.vcodeimpl.TrackerImpl) on the core thread, in the order of the calls.
 * Without the implementation events are dropped.
 */
public final class Tracker {
    private Tracker() {
    }

    public static void onSingleEvent(final SingleEvent event) {
        TaskDispatcher.getInstance().execute(() -> ImplBridge.call(ImplBridge.TRACKER_IMPL, "onSingleEvent",
                new Class<?>[]{SingleEvent.class}, event));
    }

    public static void onTraceEvent(final TraceEvent event) {
        TaskDispatcher.getInstance().execute(() -> ImplBridge.call(ImplBridge.TRACKER_IMPL, "onTraceEvent",
                new Class<?>[]{TraceEvent.class}, event));
    }

    public static void onDataEvent(final DataEvent event) {
        TaskDispatcher.getInstance().execute(() -> ImplBridge.call(ImplBridge.TRACKER_IMPL, "onDataEvent",
                new Class<?>[]{DataEvent.class}, event));
    }
}
