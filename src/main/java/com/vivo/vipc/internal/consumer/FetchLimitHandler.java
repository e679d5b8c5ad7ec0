package com.vivo.vipc.internal.consumer;

import com.vivo.vipc.consumer.api.ConsumerExceptionHandler;

/**
 * Fails fast when a fetch count is too heavy.
 */
public class FetchLimitHandler implements ConsumerExceptionHandler {
    /**
     * Any fetch reported as too heavy stops the caller with an unchecked exception carrying the
     * count.
     */
    @Override
    public void tooHeavyFetch(int fetchCount) {
        throw new RuntimeException("too heavy fetch, fetchCount = " + fetchCount);
    }
}
