package com.vivo.agent.view.card;

/**
 * Receives the text a card wants shown as the answer (for example the choice a user tapped).
 */
public interface AnswerTextUpdater {
    void updateAnswerText(String text);
}
