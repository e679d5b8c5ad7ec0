package com.vivo.agent.fullscreeninteraction.view;

/**
 * The full-screen interaction page started on the car display (its own task there).
 */
public class FullScreenInteractionActivity2 extends FullScreenInteractionActivity {
}
