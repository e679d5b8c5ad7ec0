package com.vivo.vcodecommon.cache;

/**
 * A stored copy of one bean: read it, write it, or clear it.
 */
public interface ICache<T> {
    T read();

    void write(T value);

    void clear();
}
