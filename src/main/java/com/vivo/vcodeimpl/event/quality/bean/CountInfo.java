package com.vivo.vcodeimpl.event.quality.bean;

import com.vivo.vcodeimpl.event.quality.IIncrementation;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts per code (failure, discard reason). A negative value is refused.
 */
public class CountInfo implements IIncrementation {
    private Map<String, Long> counts = new HashMap<>();

    @Override
    public synchronized boolean onIncrease(int type, long value) {
        if (value < 0) {
            return false;
        }
        String key = String.valueOf(type);
        Long old = counts.get(key);
        counts.put(key, (old == null ? 0 : old) + value);
        return true;
    }

    public synchronized Map<String, Long> getCounts() {
        return new HashMap<>(counts);
    }
}
