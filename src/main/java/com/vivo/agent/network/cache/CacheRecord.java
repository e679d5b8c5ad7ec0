/*
 * Holds a cache key URL with the offset and limit values that CacheHelper stores alongside the
 * cached JSON.
 */
package com.vivo.agent.network.cache;

public class CacheRecord {

    private String url;
    private int offset;
    private int limit;
    private String data;

    public CacheRecord(String url) {
        this.url = url;
        this.offset = 100;
        this.limit = 0;
        this.data = null;
    }

    /**
     * This constructor leaves offset at 0, unlike the one-argument constructor, which sets it to
     * 100.
     */
    public CacheRecord(String url, int limit) {
        this.url = url;
        this.limit = limit;
    }

    public String getUrl() {
        return url;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }
}
