/*
 * Listener for setting a float window's status, visibility and expansion, and for managing its
 * cards; addCard reports whether a card was added.
 */
package com.vivo.agent.floatwindow.view.callback;

import com.vivo.agent.model.carddata.BaseCardData;

public interface FloatWindowListener {
    void setStatus(int status);
    void setVisible(boolean visible);
    void setExpanded(boolean expanded, boolean longpress);
    boolean addCard(BaseCardData cardData);
    void clearCards();
    void reset();
    boolean isEmpty();
}
