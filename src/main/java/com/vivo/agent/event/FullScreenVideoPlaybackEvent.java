package com.vivo.agent.event;

/**
 * EventBus message: a new voice session starts on the full-screen page; a card playing a video in
 * full screen leaves full screen on it.
 */
public class FullScreenVideoPlaybackEvent {
}
