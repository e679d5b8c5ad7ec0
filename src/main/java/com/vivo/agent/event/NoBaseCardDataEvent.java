package com.vivo.agent.event;

/**
 * EventBus message: a command ended without a card to show.
 */
public class NoBaseCardDataEvent {
}
