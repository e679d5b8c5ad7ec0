package com.vivo.httpdns.monitor.listener;

import com.vivo.httpdns.events.InterceptorRecord;

import java.util.List;

/**
 * Told of the steps of a finished call (one record per DNS attempt).
 */
public interface ChainListener {
    void onCallEnd(String host, List<InterceptorRecord> records);
}
