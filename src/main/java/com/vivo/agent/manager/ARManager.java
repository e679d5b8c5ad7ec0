package com.vivo.agent.manager;

import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.report.SmartVoiceManager;

/**
 * The voice session as the list cards reach it: a choice a card makes goes to the speech side
 * through SmartVoiceManager.
 */
public class ARManager {
    private static final ARManager INSTANCE = new ARManager();

    public static ARManager getInstance() {
        return INSTANCE;
    }

    /** Sends the card's payload; an ignorable one is dropped while the user is speaking. */
    public void sendPayload(PayloadCreateEvent event, boolean ignorable) {
        SmartVoiceManager.getInstance().handleEventIgnorable(event, ignorable);
    }

    public void postPayload(PayloadCreateEvent event) {
        SmartVoiceManager.getInstance().submitEvent(event);
    }

    public boolean isSpeaking() {
        return SmartVoiceManager.getInstance().isSpeaking();
    }

    public void onRecognizeType(int type) {
        SmartVoiceManager.getInstance().onRecognizeType(type);
    }
}
