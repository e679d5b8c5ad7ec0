/*
 * Base class for one cell in a flip card list row; inflateRows finds these views by id and calls
 * bindData with the item and its 1-based position, which this class ignores.
 */
package com.vivo.agent.view.card.flipCardView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.vivo.agent.model.bean.FlipListCardChildDataBase;

public class FlipCardListChildView extends RelativeLayout {
    /**
     * All three constructors set the same string.
     */
    private final String logTag;

    public FlipCardListChildView(Context context) {
        super(context);
        logTag = "FlipListCardChildView";
    }

    public FlipCardListChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        logTag = "FlipListCardChildView";
    }

    public FlipCardListChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        logTag = "FlipListCardChildView";
    }

    public void bindData(FlipListCardChildDataBase flipListCardInlineSingleData, int position) {

    }
}
