package com.vivo.agent.floatwindow.util;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of the recommended-command strip: lineWidth between two items, and dividerWidth
 * before the first and after the last item (none when it is negative).
 */
public class FullRecommendItemDecoration extends RecyclerView.ItemDecoration {
    private final int lineWidth;
    private final int dividerWidth;

    public FullRecommendItemDecoration(int lineWidth, int dividerWidth) {
        this.lineWidth = lineWidth;
        this.dividerWidth = dividerWidth;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        outRect.left = position == 0 ? Math.max(dividerWidth, 0) : lineWidth;
        outRect.right = position == count - 1 ? Math.max(dividerWidth, 0) : 0;
    }
}
