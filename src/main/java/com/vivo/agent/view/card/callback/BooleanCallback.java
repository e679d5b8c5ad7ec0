/*
 * Callback reporting that the item at a position expanded or collapsed.
 */
package com.vivo.agent.view.card.callback;

public interface BooleanCallback {

    void onExpandChanged(int positions, boolean isExpand);
}
