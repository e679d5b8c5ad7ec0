package com.vivo.agent.speech;

/**
 * What TtsPlayer reports to: the speak lifecycle, plus which engine type (1 online, 2 offline,
 * 3 IPC, 4 local file) is speaking.
 */
public interface AnswerTextUpdater extends ExtendedTtsListener {
    void setTtsType(int ttsType);
}
