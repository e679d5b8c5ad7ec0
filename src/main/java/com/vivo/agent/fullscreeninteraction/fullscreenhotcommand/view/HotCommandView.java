/*
 * Lets the view model ask whether the hot-command view is visible.
 */
package com.vivo.agent.fullscreeninteraction.fullscreenhotcommand.view;

public interface HotCommandView {
    boolean isVisible();
}
