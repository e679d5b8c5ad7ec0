package com.vivo.vipc.consumer.api;

/**
 * Told when a consumer fetches too much at once.
 */
public interface ConsumerExceptionHandler {
    void tooHeavyFetch(int fetchCount);
}
