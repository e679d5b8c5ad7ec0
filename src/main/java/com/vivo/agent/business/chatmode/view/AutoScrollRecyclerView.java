/*
 * A RecyclerView that scrolls smoothly to its last adapter item whenever its size changes, for
 * example when a keyboard opens. When the height shrinks, it also scrolls by the height it lost.
 * No scrolling happens without an adapter or with fewer than two items.
 */
package com.vivo.agent.business.chatmode.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.util.LogUtils2;

public class AutoScrollRecyclerView extends RecyclerView {

    private final String tag = "AutoScrollRecyclerView";

    public AutoScrollRecyclerView(@NonNull Context context) {
        super(context);
    }

    public AutoScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 尺寸变化时滚动到最后一项，高度变小时再向上补偿滚动
        LogUtils2.debug(tag, "w: " + w + ", h: " + h + ", oldw: " + oldw + ", oldh: " + oldh);
        if (getAdapter() != null) {
            Adapter adapter = getAdapter();
            int size = adapter.getItemCount();
            int last = size - 1;
            // last > 0 means at least two items. An empty list (last -1) or a single item (last 0)
            // is never scrolled.
            if (last > 0) {
                LogUtils2.debug(tag, "smoothScrollToPosition: " + last);
                smoothScrollToPosition(last);
                // Only a shrink adds the extra scroll, by the height lost toward the end: 1200 to
                // 800 gives dy 400.
                if (h - oldh < 0) {
                    smoothScrollBy(0, oldh - h);
                }
            }
        }
    }
}
