package com.vivo.httpdns.monitor.listener;

import com.vivo.httpdns.events.InterceptorRecord;

import java.util.List;

/**
 * A listener that ignores the steps (used for config requests).
 */
public class NoOpChainListener implements ChainListener {
    @Override
    public void onCallEnd(String host, List<InterceptorRecord> records) {
    }
}
