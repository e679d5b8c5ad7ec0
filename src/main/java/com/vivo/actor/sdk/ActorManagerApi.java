package com.vivo.actor.sdk;

import java.util.Map;

/**
 * What an actor task may ask of the agent: report its result, ask the user, show a card, notify
 * the agent of a state, and report usage data.
 */
public interface ActorManagerApi {
    void onEvent(String res);

    /**
     * Speaks the text and listens for the user's answer.
     */
    void requestAsk(String tts);

    /**
     * Shows a response event (JSON, see ResponseEventUtil).
     */
    void requestDisplay(String event);

    void notifyAgent(int event);

    void reportVivoData(String eventId, Map<String, String> params, int tag);
}
