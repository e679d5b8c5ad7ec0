package com.vivo.agent.app;

import com.vivo.agent.audio.AudioSettingsManager;
import com.vivo.agent.report.SmartVoiceManager;

/**
 * Keeps the spoken wake-up answers ("I'm here" clips) in step with the chosen speaker: update()
 * loads the current speaker's answers into the tone player.
 */
public class AnswerTextUpdater {
    private static final AnswerTextUpdater INSTANCE = new AnswerTextUpdater();

    public static AnswerTextUpdater getInstance() {
        return INSTANCE;
    }

    public void update() {
        AudioSettingsManager.getInstance(AgentApplication.getContext())
                .loadFeedbackSounds(SmartVoiceManager.getInstance().getCurrentSpeaker());
    }
}
