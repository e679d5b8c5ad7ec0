package com.vivo.vcodeimpl.eip;

/**
 * Readiness of the EIP consent channel that gates uploads when the host asks for it: ready once
 * the host reports the user's consent through setReady.
 */
public final class EipManager {
    private volatile boolean ready;

    private EipManager() {
    }

    private static class Holder {
        private static final EipManager INSTANCE = new EipManager();
    }

    public static EipManager getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
