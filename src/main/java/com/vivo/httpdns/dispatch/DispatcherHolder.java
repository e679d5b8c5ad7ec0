/*
 * Creates one shared DispatcherProxy lazily on the first getInstance call; JVM class
 * initialization guarantees a single instance across threads.
 */
package com.vivo.httpdns.dispatch;

public class DispatcherHolder {
    private static final class Holder {
        private static final DispatcherProxy INSTANCE = new DispatcherProxy();
    }

    public static DispatcherOps getInstance() {
        return Holder.INSTANCE;
    }
}
