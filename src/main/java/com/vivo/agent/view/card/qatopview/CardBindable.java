package com.vivo.agent.view.card.qatopview;

import com.vivo.agent.model.carddata.BaseCardData;

/**
 * A top view of an encyclopedia answer page that shows the page's card data; it is the
 * IBaseQaTopView the page expands, fades and resets.
 */
public interface CardBindable extends IBaseQaTopView {
    void bindCardData(BaseCardData data);
}
