package com.vivo.agent.service;

import com.vivo.agent.floatwindow.manager.FloatWindowManager;

/**
 * The answer text the float window keeps for later; cleared when a map app takes over the voice.
 */
public class AnswerTextUpdater {
    private static final AnswerTextUpdater INSTANCE = new AnswerTextUpdater();

    public static AnswerTextUpdater getInstance() {
        return INSTANCE;
    }

    public void clear() {
        FloatWindowManager.getInstance().clearPendingText();
    }
}
