/*
 * Keeps integer counters per key in a map the caller supplies. increment starts a missing key at
 * 1, decrement stops at 0 and ignores missing keys, and getCount reports 0 for a missing key. All
 * three ignore null or empty keys.
 */
package com.vivo.vcodeimpl.util;

import android.text.TextUtils;

import java.util.Map;

/**
 * 用于内存计数的封装，操作包括增加、减少、查询计数
 */
public class CounterMapUtil {
    /**
     * A single class-wide lock guards the read-then-write on whichever map is passed in; access to
     * the map that bypasses these methods is not covered by it.
     */
    private static final Object LOCK = new Object();

    public static void increment(Map<String, Integer> countMap, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        synchronized(LOCK) {
            Integer count = countMap.get(key);
            if (count == null) {
                countMap.put(key, 1);
            } else {
                countMap.put(key, count + 1);
            }
        }
    }

    public static void decrement(Map<String, Integer> countMap, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        synchronized(LOCK) {
            Integer count = countMap.get(key);
            if (count != null) {
                // A stored 0 stays 0 instead of going negative, and the key is kept rather than
                // removed.
                countMap.put(key, Math.max(count - 1, 0));
            }
        }
    }

    public static int getCount(Map<String, Integer> country, String key) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }

        synchronized(LOCK) {
            Integer count = country.get(key);
            if (count == null) {
                return 0;
            } else {
                return count;
            }
        }
    }
}
