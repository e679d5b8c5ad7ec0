package com.vivo.agent.engine;

import com.vivo.agent.speech.SpeechController;

/**
 * The speech engine as a card sees it: resetEngine ends the listening and the speaking under way,
 * as before a card opens a dialog of its own.
 */
public class EngineController {
    private static final EngineController INSTANCE = new EngineController();

    public static EngineController getInstance() {
        return INSTANCE;
    }

    public void resetEngine() {
        SpeechController.getInstance().cancel();
    }
}
