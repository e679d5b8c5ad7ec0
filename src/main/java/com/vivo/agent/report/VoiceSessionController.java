package com.vivo.agent.report;

import com.vivo.agent.interaction.PresentWindowBuilder;

/**
 * The voice session as another app's present window drives it: start listening for the app,
 * stop, and the callback told what the session showed.
 */
public interface VoiceSessionController {

    void setCallback(InteractionCallback callback);

    void startInteraction(String appId, int type, PresentWindowBuilder options);

    void stopInteraction();
}
