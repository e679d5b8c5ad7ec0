/*
 * Forwards every WebSocket callback to a replaceable delegate, dropping events while none is set.
 * Callbacks run under the same lock as setDelegate, so a swap waits for a callback in progress and
 * every later event reaches the new delegate. A delegate may call setDelegate from inside its own
 * callback because the lock is reentrant.
 */
package com.vivo.speechsdk.module.net.websocket;

import com.vivo.speechsdk.module.api.net.WebSocketListener;

public class EventDispatcher implements WebSocketListener {
    /**
     * Null until setDelegate is called; while null, events are discarded.
     */
    private WebSocketListener delegate;
    private final Object lock = new Object();

    public void setDelegate(WebSocketListener delegate) {
        synchronized (lock) {
            this.delegate = delegate;
        }
    }

    public WebSocketListener getDelegate() {
        return delegate;
    }

    @Override
    public void onClosed(int code, String reason) {
        synchronized (lock) {
            if (delegate != null) {
                delegate.onClosed(code, reason);
            }
        }
    }

    @Override
    public void onClosing(int code, String reason) {
        synchronized (lock) {
            if (delegate != null) {
                delegate.onClosing(code, reason);
            }
        }
    }

    @Override
    public void onFailure(Throwable t, int code, String errmsg) {
        synchronized (lock) {
            if (delegate != null) {
                delegate.onFailure(t, code, errmsg);
            }
        }
    }

    @Override
    public void onMessage(String text) {
        synchronized (lock) {
            if (delegate != null) {
                delegate.onMessage(text);
            }
        }
    }

    @Override
    public void onMessage(byte[] bytes) {
        synchronized (lock) {
            if (delegate != null) {
                delegate.onMessage(bytes);
            }
        }
    }

    @Override
    public void onOpen(int code) {
        synchronized (lock) {
            if (delegate != null) {
                delegate.onOpen(code);
            }
        }
    }
}
