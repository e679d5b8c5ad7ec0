package com.vivo.agent.view.card;

/**
 * A card whose content changes while it is shown (players, switches, lists).
 */
public interface DynamicCard {
    int getCardType();

    String getMiddleViewType();

    void addHeader();

    void onHide();
}
