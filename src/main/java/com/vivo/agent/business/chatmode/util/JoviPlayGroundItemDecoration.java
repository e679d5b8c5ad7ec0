/*
 * Adds padding around the first item of a RecyclerView only. The four values are taken in dp and
 * converted to pixels on every call with the parent's density, so other items get no offset from
 * this decoration.
 */
package com.vivo.agent.business.chatmode.util;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.base.util.DensityUtils;

/**
 * Holds the four paddings in dp, not pixels; getItemOffsets converts them to pixels each time it
 * runs.
 */
public class JoviPlayGroundItemDecoration extends RecyclerView.ItemDecoration {

    private int paddingLeft;

    private int paddingRight;

    private int paddingTop;

    private int paddingBottom;

    public JoviPlayGroundItemDecoration(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only adapter position 0 matches. A view with no adapter position, such as one being
        // removed, gets -1 and so gets no padding.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = DensityUtils.dpToPx(parent.getContext(), paddingLeft);
            outRect.top = DensityUtils.dpToPx(parent.getContext(), paddingTop);
            outRect.right = DensityUtils.dpToPx(parent.getContext(), paddingRight);
            outRect.bottom = DensityUtils.dpToPx(parent.getContext(), paddingBottom);
        }
    }
}
