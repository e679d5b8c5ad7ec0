package com.vivo.agent.view.custom;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of the given size after every item of a list: below it when vertical, to its
 * right when horizontal.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final boolean vertical;

    public DividerItemDecoration(int space, boolean vertical) {
        this.space = space;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (vertical) {
            outRect.bottom = space;
        } else {
            outRect.right = space;
        }
    }
}
