package com.vivo.agent.view.card.newbase;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A full-screen card with a head area that collapses (sticks at its ceiling height) while the
 * content below scrolls. cardMode is the card's style.
 */
public class ViscousHeadCardView extends ScrollCardView {
    protected Context cardContext;
    protected int cardMode;
    /** The collapsing head; subclasses assign it from their layout. */
    protected RelativeLayout collapsingToolbarLayout;
    /** The same head under the name the music card uses. */
    protected RelativeLayout collapsingLayout;

    public ViscousHeadCardView(Context context) {
        super(context);
        this.cardContext = context;
    }

    public ViscousHeadCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cardContext = context;
    }

    public ViscousHeadCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.cardContext = context;
    }

    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);
        this.cardMode = cardStyle;
    }
}
