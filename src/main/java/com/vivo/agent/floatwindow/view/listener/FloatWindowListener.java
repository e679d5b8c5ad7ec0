package com.vivo.agent.floatwindow.view.listener;

/**
 * The view-side callbacks of a float window under the name its views implement; such a view can
 * also be shown and hidden without being removed.
 */
public interface FloatWindowListener extends com.vivo.agent.floatwindow.view.base.FloatWindowListener {
    void showWindow();

    void hideWindow();
}
