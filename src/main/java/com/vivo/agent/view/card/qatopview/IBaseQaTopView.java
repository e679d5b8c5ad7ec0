package com.vivo.agent.view.card.qatopview;

import com.vivo.agent.model.carddata.BaseCardData;

/**
 * The top area of an encyclopedia answer page (poster, title, brief). The page expands and
 * collapses it as the content scrolls, fades it, and resets it when the card is reused.
 */
public interface IBaseQaTopView {
    void bindCardData(BaseCardData data);

    default void reset() {
    }

    default void setClickListener(QaTopClickListener listener) {
    }

    /** Expanded while the page is scrolled to the top. */
    default void setExpanded(boolean expanded) {
    }

    /** Fades the top area while the page collapses (1: fully shown). */
    default void setAlpha2(float alpha) {
    }
}
