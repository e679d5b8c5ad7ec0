package com.vivo.vcodeimpl.event.quality.bean;

import com.vivo.vcodeimpl.event.quality.IIncrementation;

import java.util.HashMap;
import java.util.Map;

/**
 * Bytes used on one kind of network: in total, by file uploads (traffic code 5), and per code.
 */
public class NetworkUsedInfo implements IIncrementation {
    /** Traffic code of file uploads. */
    public static final int CODE_FILE = 5;
    private long total;
    private long file;
    private Map<String, Long> byCode = new HashMap<>();

    @Override
    public synchronized boolean onIncrease(int type, long value) {
        if (value <= 0) {
            return false;
        }
        total += value;
        if (type == CODE_FILE) {
            file += value;
        }
        String key = String.valueOf(type);
        Long old = byCode.get(key);
        byCode.put(key, (old == null ? 0 : old) + value);
        return true;
    }

    public long getTotal() {
        return total;
    }

    public long getFile() {
        return file;
    }
}
