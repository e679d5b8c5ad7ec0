package com.vivo.agent.business.chatmode.model;

/**
 * EventBus event: the chat mode's slots must be put again before the next query.
 */
public class ModelPlaceholder {
}
