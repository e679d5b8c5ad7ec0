package com.vivo.agent.view.card;

/**
 * Marks the cards of the chat (small talk) mode.
 */
public interface ChatCard {
}
