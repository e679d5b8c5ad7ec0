/*
 * Adds the same vertical gap to every row of a RecyclerView, above the row or below it depending
 * on `offsetAtBottom`. `setOffset` changes the gap for offsets computed afterwards.
 */
package com.vivo.agent.caption.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CaptionItemDecoration extends RecyclerView.ItemDecoration {
    private int offset;
    private boolean offsetAtBottom;

    public CaptionItemDecoration(int offset, boolean offsetAtBottom) {
        this.offset = offset;
        this.offsetAtBottom = offsetAtBottom;
    }

    /**
     * The first row gets the gap too.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.State state) {
        if (offsetAtBottom) {
            outRect.set(0, 0, 0, offset);
        } else {
            outRect.set(0, offset, 0, 0);
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
