// Stand-in for the vendor framework widget com.vivo.common.widget.ScrollNumberPicker (not served):
// a wheel of text items; here it keeps the items and the selected index and draws nothing.
package com.vivo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ScrollNumberPicker extends View {
    private String[] items = new String[0];
    private int selected;

    public ScrollNumberPicker(Context context) {
        super(context);
    }

    public ScrollNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRange(int min, int max, int visibleCount) {
        items = new String[Math.max(0, max - min + 1)];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(min + i);
        }
        selected = 0;
    }

    public void setRange(String[] range, int visibleCount) {
        items = range == null ? new String[0] : range;
        selected = 0;
    }

    public void setScrollItemPositionByIndex(int index) {
        if (index >= 0 && index < items.length) {
            selected = index;
        }
    }

    public String getSelectItemText() {
        return selected < items.length ? items[selected] : "";
    }

    public void setPickText(String text) {
    }

    public void setPickerTextColor(int color) {
    }

    public void setSelectedItemTextColor(int color) {
    }

    public void setSelectedItemTextSize(float size) {
    }

    public void setItemSpace(int space) {
    }
}
