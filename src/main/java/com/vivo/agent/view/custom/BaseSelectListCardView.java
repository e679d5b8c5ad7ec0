package com.vivo.agent.view.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.vivo.agent.view.card.BaseCardView;

/**
 * Base of the cards that show a numbered list to pick from; a pick is sent as a
 * "client.select_list" event by the card itself.
 */
public class BaseSelectListCardView extends BaseCardView {
    public BaseSelectListCardView(Context context) {
        super(context);
    }

    public BaseSelectListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSelectListCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
