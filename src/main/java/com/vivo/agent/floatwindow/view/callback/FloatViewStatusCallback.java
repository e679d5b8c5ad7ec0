/*
 * Callback for binding card data to a float view, scrolling, querying, refreshing and releasing
 * it.
 */
package com.vivo.agent.floatwindow.view.callback;

import com.vivo.agent.model.carddata.BaseCardData;

public interface FloatViewStatusCallback {
    void bindCard(BaseCardData cardData);
    void scrollToPosition(int position);
    boolean hasCards();
    void refresh();
    void release();
}
