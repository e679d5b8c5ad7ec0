/*
 * Single-method contract that reports whether something is currently active.
 */
package com.vivo.agent.floatwindow.view.callback;

public interface StateChecker {

    boolean isActive();
}
