package com.vivo.agent.base.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame drawn as a card with a shadow: the card colour fills it, and the shadow (its colour and
 * how far it reaches above, left and right, and its offset down) is kept as padding around the
 * card. Setters take effect on applyShadowStyle.
 */
public class ShadowCardView extends FrameLayout {
    private int shadowColor;
    private int cardColor;
    private int shadowTopHeight;
    private int shadowLeftHeight;
    private int shadowRightHeight;
    private int shadowOffsetY;

    public ShadowCardView(Context context) {
        super(context);
    }

    public ShadowCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setCardColor(int cardColor) {
        this.cardColor = cardColor;
    }

    public void setShadowTopHeight(int shadowTopHeight) {
        this.shadowTopHeight = shadowTopHeight;
    }

    public void setShadowLeftHeight(int shadowLeftHeight) {
        this.shadowLeftHeight = shadowLeftHeight;
    }

    public void setShadowRightHeight(int shadowRightHeight) {
        this.shadowRightHeight = shadowRightHeight;
    }

    public void setShadowOffsetY(int shadowOffsetY) {
        this.shadowOffsetY = shadowOffsetY;
    }

    public void applyShadowStyle() {
        GradientDrawable card = new GradientDrawable();
        card.setColor(cardColor);
        card.setStroke(Math.max(shadowLeftHeight, shadowRightHeight), shadowColor);
        setBackground(card);
        setPadding(shadowLeftHeight, shadowTopHeight, shadowRightHeight, shadowOffsetY);
    }
}
