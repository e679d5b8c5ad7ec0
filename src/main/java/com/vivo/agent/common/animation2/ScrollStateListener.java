/*
 * onStart arrives on every frame the scroll continues, onStop once when it ends.
 */
package com.vivo.agent.common.animation2;

public interface ScrollStateListener {
    void onStart();

    void onStop();
}
