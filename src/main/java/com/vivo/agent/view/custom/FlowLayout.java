package com.vivo.agent.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vivo.agent.view.VivoFlowLayout;

import java.util.List;

/**
 * Flow of tag labels: setData puts one TextView per tag, wrapping lines as VivoFlowLayout does.
 */
public class FlowLayout extends VivoFlowLayout {
    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the labels with the given tags. A clickable flow hands each tag's view to listener.
     */
    public void setData(List<String> tags, boolean clickable, OnClickListener listener) {
        removeAllViews();
        if (tags == null) {
            return;
        }
        for (String tag : tags) {
            TextView label = new TextView(getContext());
            label.setText(tag);
            label.setClickable(clickable);
            if (clickable) {
                label.setOnClickListener(listener);
            }
            addView(label);
        }
    }
}
