// Stand-in for the vendor widget com.vivo.widget.common.AnimLinearLayout (not served); a plain LinearLayout.
package com.vivo.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AnimLinearLayout extends LinearLayout {
    public AnimLinearLayout(Context context) {
        super(context);
    }

    public AnimLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
