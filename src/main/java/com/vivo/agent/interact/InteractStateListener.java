/*
 * Receives each state value that InteractController.changeState reports.
 */
package com.vivo.agent.interact;

public interface InteractStateListener {
    void onStateChanged(int state);
}
