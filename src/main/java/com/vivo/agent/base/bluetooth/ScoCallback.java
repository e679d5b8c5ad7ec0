/*
 * Runnable carrying a cancellation flag, an enabled flag and an optional listener. start notifies
 * onStart and then calls run on the same thread. stop notifies onStop and then sets the
 * cancellation flag, which nothing resets.
 */
package com.vivo.agent.base.bluetooth;

public class ScoCallback implements Runnable {
    private boolean cancelled = false;
    private StateListener listener;
    private boolean enabled = false;

    public interface StateListener {
        void onStart();
        void onStop();
    }

    public void setListener(StateListener l) {
        listener = l;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void start() {
        if (listener != null) {
            listener.onStart();
        }
        run();
    }

    public void stop() {
        if (listener != null) {
            listener.onStop();
        }
        cancelled = true;
    }

    @Override
    public void run() {
        if (cancelled) return;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
