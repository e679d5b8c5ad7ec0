package com.vivo.agent.view.card;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * The rounded white panel behind a card's content.
 */
public class CommonContentDrawable extends GradientDrawable {
    public CommonContentDrawable() {
        setShape(RECTANGLE);
        setCornerRadius(36f);
        setColor(Color.WHITE);
    }
}
