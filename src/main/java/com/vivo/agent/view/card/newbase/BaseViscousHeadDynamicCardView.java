package com.vivo.agent.view.card.newbase;

import android.content.Context;
import android.util.AttributeSet;

import com.vivo.agent.view.card.DynamicCard;

/**
 * A collapsing-head card whose content changes while shown (the music players). fullFlag is 1 in
 * full screen. Defaults as in BaseDynamicCardView.
 */
public class BaseViscousHeadDynamicCardView extends ViscousHeadCardView implements DynamicCard {
    protected int fullFlag;

    public BaseViscousHeadDynamicCardView(Context context) {
        super(context);
    }

    public BaseViscousHeadDynamicCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseViscousHeadDynamicCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);
        this.fullFlag = cardStyle;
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
    }

    public void showCardContent() {
    }
}
