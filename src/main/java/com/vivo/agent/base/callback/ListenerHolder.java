package com.vivo.agent.base.callback;

public class ListenerHolder {

    /**
     * Marker interface with no methods.
     */
    public interface Listener {
    }

    /** A holder of listeners, such as a scroll animator bound to a list. */
    public static class Host {
        /** Marker interface with no methods: what a host hands to the list it is bound to. */
        public interface Listener {
        }
    }
}
