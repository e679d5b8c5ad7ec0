package com.vivo.agent.view.card.setlist;

import android.content.Context;
import android.util.AttributeSet;

import com.vivo.agent.view.card.BaseCardView;

/**
 * Base of the "wall" cards (a set of pictures, places, episodes... in a list or grid). The card
 * data is a BaseSetCardData; the card's title and service icon are shown by the page around it.
 * Set cards set up their list in one more step of the style chain, setupRecyclerView, which runs
 * between initForCardType and setCardStyle.
 */
public class BaseSetCardView extends BaseCardView {

    public BaseSetCardView(Context context) {
        super(context);
    }

    public BaseSetCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSetCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initForCardType(int style) {
        setupRecyclerView(style);
    }

    public void setupRecyclerView(int style) {
        setCardStyle(style);
    }
}
