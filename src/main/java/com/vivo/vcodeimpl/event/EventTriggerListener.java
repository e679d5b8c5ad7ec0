package com.vivo.vcodeimpl.event;

/**
 * Told of each event id the host reports.
 */
public interface EventTriggerListener {
    void onEvent(String eventId);
}
