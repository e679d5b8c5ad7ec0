package com.vivo.agent.event;

/**
 * EventBus message: the current recognition has stopped (the user stopped talking or it was
 * cancelled).
 */
public class RecognizeStopEvent {
}
