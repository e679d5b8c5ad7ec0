package com.vivo.httpdns.monitor.listener;

import com.vivo.httpdns.BaseCollector;
import com.vivo.httpdns.events.InterceptorRecord;
import com.vivo.httpdns.events.MonitorEvent;

import java.util.List;

/**
 * Hands the steps of a host lookup to the collector as one monitor event.
 */
public class DnsInterceptorMonitor implements ChainListener {
    /** Event id of a host lookup. */
    public static final String EVENT_DNS = "dns";
    private final BaseCollector collector;

    public DnsInterceptorMonitor(BaseCollector collector) {
        this.collector = collector;
    }

    @Override
    public void onCallEnd(String host, List<InterceptorRecord> records) {
        if (collector != null && records != null && !records.isEmpty()) {
            collector.dealEvent(MonitorEvent.create(EVENT_DNS, records));
        }
    }
}
