package com.vivo.agent.event;

/**
 * EventBus message: a second-level page (a full-screen card page) is being opened, so the float
 * window shows its loading state.
 */
public class OpenSecondPageEvent {
}
