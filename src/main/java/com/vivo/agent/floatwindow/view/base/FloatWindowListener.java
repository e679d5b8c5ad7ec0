package com.vivo.agent.floatwindow.view.base;

/**
 * The view-side callbacks of a float window (status, visibility, expansion, cards) under the
 * name its view models use.
 */
public interface FloatWindowListener extends com.vivo.agent.floatwindow.view.callback.FloatWindowListener {
}
