package com.vivo.agent.speech;

import com.vivo.agent.report.SmartVoiceManager;

/**
 * Control of the current speech interaction for requests from other apps: cancel stops the
 * recognition under way and the speaking.
 */
public class SpeechController {
    private static final SpeechController INSTANCE = new SpeechController();

    public static SpeechController getInstance() {
        return INSTANCE;
    }

    public void cancel() {
        SmartVoiceManager.getInstance().stopRecognize();
        SmartVoiceManager.getInstance().stopSpeaking();
    }
}
