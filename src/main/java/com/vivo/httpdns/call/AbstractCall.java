package com.vivo.httpdns.call;

import com.vivo.httpdns.chain.Callback2;
import com.vivo.httpdns.dispatch.Dispatcher;
import com.vivo.httpdns.dispatch.NamedRunnable;
import com.vivo.httpdns.dispatch.ThreadNames;

import java.io.IOException;

/**
 * One request of the resolver. execute() runs it on the calling thread; enqueue() runs it on the
 * dispatcher's pool and reports to the callback there.
 */
public abstract class AbstractCall {
    protected final Dispatcher dispatcher;

    protected AbstractCall(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** Name of the request in thread names and logs. */
    protected abstract String name();

    /** The result (a DnsResult for a host, the Config for a config update). */
    public abstract Object execute() throws IOException;

    @SuppressWarnings("unchecked")
    public <T> void enqueue(final Callback2<T> callback) {
        dispatcher.enqueue(new NamedRunnable(ThreadNames.HTTPDNS_CALL_THREAD, name()) {
            @Override
            protected void doWork() {
                try {
                    Object result = execute();
                    if (result == null) {
                        callback.failed(-1, "no result");
                    } else {
                        callback.onSuccess((T) result);
                    }
                } catch (IOException | RuntimeException e) {
                    callback.failed(-1, String.valueOf(e.getMessage()));
                } finally {
                    dispatcher.onTaskFinished(this);
                }
            }
        });
    }
}
