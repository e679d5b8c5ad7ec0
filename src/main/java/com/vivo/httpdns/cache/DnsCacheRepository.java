package com.vivo.httpdns.cache;

import android.content.Context;

import com.vivo.httpdns.dispatch.Dispatcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Addresses looked up over HttpDNS, kept in memory until their TTL (at least the config's cache
 * time in minutes) runs out.
 */
public class DnsCacheRepository {
    private static class Entry {
        final String[] ips;
        final long expiresAt;

        Entry(String[] ips, long expiresAt) {
            this.ips = ips;
            this.expiresAt = expiresAt;
        }
    }

    private final Map<String, Entry> entries = new ConcurrentHashMap<>();
    private final Dispatcher dispatcher;

    public DnsCacheRepository(Context context, Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** The cached addresses of the host, or null when none are valid. */
    public String[] get(String host) {
        Entry e = entries.get(host);
        if (e == null) {
            return null;
        }
        if (System.currentTimeMillis() >= e.expiresAt) {
            entries.remove(host);
            return null;
        }
        return e.ips;
    }

    public void put(String host, String[] ips, int ttlSeconds) {
        if (host == null || ips == null || ips.length == 0) {
            return;
        }
        long ttl = ttlSeconds > 0 ? ttlSeconds * 1000L : 60_000L;
        entries.put(host, new Entry(ips, System.currentTimeMillis() + ttl));
    }

    public void clear() {
        entries.clear();
    }
}
