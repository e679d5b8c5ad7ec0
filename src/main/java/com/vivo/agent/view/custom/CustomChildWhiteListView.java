package com.vivo.agent.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * A card list that measures all its rows (see CustomChildListView) and can show rows on a white
 * background, or in the window's own colours.
 */
public class CustomChildWhiteListView extends CustomChildListView {
    private boolean whiteMode = true;

    public CustomChildWhiteListView(Context context) {
        super(context);
    }

    public CustomChildWhiteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomChildWhiteListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWhiteMode(boolean whiteMode) {
        this.whiteMode = whiteMode;
        setBackgroundColor(whiteMode ? Color.WHITE : Color.TRANSPARENT);
    }

    public boolean isWhiteMode() {
        return whiteMode;
    }

    public void setWhiteBackground(boolean white) {
        setWhiteMode(white);
    }
}
