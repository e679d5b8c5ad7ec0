/*
 * Callback reporting that an item moved from one position to another.
 */
package com.vivo.agent.view.card.callback;

public interface IntPairCallback {

    void onPositionChanged(int from, int to);
}
