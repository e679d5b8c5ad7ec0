package com.vivo.agent.audio;

/**
 * Listener of TranslateHistoryManager's player: begin, completion, pause and resume.
 */
public interface PlayerListener {
    void onPlayBegin();

    void onPlayCompleted();

    void onPlayPaused();

    void onPlayResumed();
}
