package com.vivo.agent.view;

import android.content.Context;
import android.util.AttributeSet;

import com.vivo.agent.view.card.newbase.ScrollCardView;

/**
 * Base of the list cards that page through their items (contacts, map places).
 */
public class BaseFlipListCardView extends ScrollCardView {
    public BaseFlipListCardView(Context context) {
        super(context);
    }

    public BaseFlipListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFlipListCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Whether the card shows a list the user pages through. */
    public boolean isListCard() {
        return true;
    }
}
