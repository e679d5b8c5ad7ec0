// Stand-in for the vendor title bar widget com.vivo.vivotitleview.BbkTitleView (not served): a
// title bar showing a centre text over a bottom line; called members only.
package com.vivo.vivotitleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class BbkTitleView extends TextView {
    private int textLineColor;
    private float textLineAlpha = 1f;

    public BbkTitleView(Context context) {
        this(context, null);
    }

    public BbkTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setCenterText(CharSequence text) {
        setText(text);
    }

    public void setTextLineColor(int color) {
        textLineColor = color;
    }

    public void setTextLineAlpha(float alpha) {
        textLineAlpha = alpha;
    }
}
