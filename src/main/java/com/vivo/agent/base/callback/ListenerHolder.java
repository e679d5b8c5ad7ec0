package com.vivo.agent.base.callback;

public class ListenerHolder {

    /**
     * Marker interface with no methods.
     */
    public interface Listener {
    }
}
