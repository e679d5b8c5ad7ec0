package com.vivo.speechsdk.common.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class SessionUtils {

    private static final AtomicInteger sReqId = new AtomicInteger(0);

    /** Increasing positive request ids. */
    public static int generateReqId() {
        return sReqId.incrementAndGet() & Integer.MAX_VALUE;
    }
}
