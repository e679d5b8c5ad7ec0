/*
 * Base LinearLayout for homepage cards. It defers child lookups to the abstract initViews, which
 * runs from onFinishInflate after XML children exist.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class JoviHomepageBaseCardView extends LinearLayout {

    private Context context;

    public JoviHomepageBaseCardView(Context context) {
        super(context);
        this.context = context;
    }

    public JoviHomepageBaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public JoviHomepageBaseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Runs once per XML inflation, after super.onFinishInflate, so findViewById can reach the
     * inflated children.
     */
    public abstract void initViews();
}
