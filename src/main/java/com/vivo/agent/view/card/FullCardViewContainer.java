/*
 * Container for full-style cards with no behaviour of its own: its three constructors pass
 * straight to BaseCardViewContainer, and it adds only a TAG string and the CardBindable interface.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.util.AttributeSet;

public class FullCardViewContainer extends BaseCardViewContainer implements CardBindable {
    public String TAG = "FullCardViewContainer";
    public FullCardViewContainer(Context context) {
        super(context);
    }

    public FullCardViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullCardViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
