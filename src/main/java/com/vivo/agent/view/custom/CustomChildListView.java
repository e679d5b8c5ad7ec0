package com.vivo.agent.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView inside a card that scrolls with the card: it measures all its rows instead of
 * scrolling on its own.
 */
public class CustomChildListView extends ListView {
    public CustomChildListView(Context context) {
        super(context);
    }

    public CustomChildListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomChildListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
