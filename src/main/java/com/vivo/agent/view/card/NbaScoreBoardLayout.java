/*
 * A LinearLayout subclass with no added behavior; its three constructors forward unchanged to
 * LinearLayout, so it can be inflated from XML or created in code.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NbaScoreBoardLayout extends LinearLayout {
    public NbaScoreBoardLayout(Context context) {
        super(context);
    }

    public NbaScoreBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NbaScoreBoardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
