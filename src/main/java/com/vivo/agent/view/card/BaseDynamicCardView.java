/*
 * BaseCardView for DynamicCard with default hooks that subclasses override: card type -1, a null
 * middle view type, and empty addHeader and onHide.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class BaseDynamicCardView extends BaseCardView implements DynamicCard {
    public BaseDynamicCardView(Context context, ViewGroup parent, int layoutId) {
       super(context, parent, layoutId);
    }

    public BaseDynamicCardView(Context context) {
        super(context);
    }

    public BaseDynamicCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseDynamicCardView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
    }

    public int getCardType() {
        return -1;
    }

    public String getMiddleViewType() {
        return null;
    }

    /**
     * This does not override BaseCardView's private addHeader, so setCardStyle still adds the
     * common header through the base method.
     */
    public void addHeader() {

    }

    public void onHide() {

    }
}
