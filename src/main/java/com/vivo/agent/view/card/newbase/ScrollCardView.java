package com.vivo.agent.view.card.newbase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.agent.view.card.BaseCardView;

/**
 * A card whose content is taller than the window and scrolls inside it.
 */
public class ScrollCardView extends BaseCardView {
    protected int cardAlpha = 255;

    public ScrollCardView(Context context) {
        super(context);
    }

    public ScrollCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollCardView(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
    }

    public int getContainerType() {
        return mCardContainerType;
    }

    public void setCardAlpha(int alpha) {
        this.cardAlpha = alpha;
    }

    /** Gives view the full-screen card panel when enable is set. */
    public void setFullCardStyle(boolean enable, View view) {
        applyBackground(enable, view);
    }

    /** The same as setFullCardStyle, under the name the calendar cards call. */
    protected void adjustContainerForFloat(boolean enable, View view) {
        applyBackground(enable, view);
    }

    /** The same again, under the name the radio card calls. */
    protected void adjustLayoutForMode(boolean enable, View view) {
        applyBackground(enable, view);
    }

    /** Whether the card can be shown on a flip phone's outer screen. */
    public boolean supportsFlipOutside() {
        return true;
    }

    public boolean isSupportDynamicScroll() {
        return false;
    }

    /** Shows the bound card data again; cards that can rebuild their content override it. */
    public void refreshCard() {
    }

    /** Called after the card's content changed its size. */
    public void onLayoutRefresh() {
        requestLayout();
    }
}
