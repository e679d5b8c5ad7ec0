package com.vivo.agent.view.card;

import com.vivo.agent.model.carddata.BaseCardData;

/**
 * A view that shows one card's data.
 */
public interface CardBindable {
    default void bindCardData(BaseCardData data) {
    }
}
