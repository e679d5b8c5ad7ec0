/*
 * Contract to ask whether a float window is showing and to dismiss it.
 */
package com.vivo.agent.floatwindow.view.callback;

public interface FloatWindowController {
    boolean isShowing();
    void dismiss();
}
