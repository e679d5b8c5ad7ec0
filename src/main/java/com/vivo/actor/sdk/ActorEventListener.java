package com.vivo.actor.sdk;

/**
 * Hears how an action ended: "success", "failure", or another result word.
 */
public interface ActorEventListener {
    void onEvent(String res);
}
