package com.vivo.agent.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.vivo.agent.view.card.newbase.ScrollCardView;

/**
 * A scrolling card whose content changes while shown; defaults as in BaseDynamicCardView.
 */
public class BaseDynamicScrollCardView extends ScrollCardView implements DynamicCard {
    public BaseDynamicScrollCardView(Context context) {
        super(context);
    }

    public BaseDynamicScrollCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseDynamicScrollCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseDynamicScrollCardView(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
    }

    @Override
    public int getCardType() {
        return -1;
    }

    @Override
    public String getMiddleViewType() {
        return null;
    }

    @Override
    public void addHeader() {
    }

    @Override
    public void onHide() {
    }

    public void hideCardContent() {
        hideContent();
    }

    public void showCardContent() {
        showContent();
    }

    /** The same two steps under the names some cards implement. */
    public void hideContent() {
    }

    public void showContent() {
    }
}
