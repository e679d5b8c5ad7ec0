package com.vivo.vivowidget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * An on/off switch: a track (with its ring) and a thumb that moves to the checked side.
 */
public class BbkMoveBoolButton extends Switch {

    public interface CheckedChangeListener {
        void onCheckedChanged(BbkMoveBoolButton buttonView, boolean isChecked);
    }

    private CheckedChangeListener bbkListener;

    public BbkMoveBoolButton(Context context) {
        super(context);
    }

    public BbkMoveBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BbkMoveBoolButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBBKCheckedChangeListener(final CheckedChangeListener listener) {
        bbkListener = listener;
    }

    /** The BBK listener hears the user's toggle (a tap), not the code's setChecked. */
    @Override
    public void toggle() {
        super.toggle();
        if (bbkListener != null) {
            bbkListener.onCheckedChanged(this, isChecked());
        }
    }

    /**
     * Colours of the track, its ring and the thumb for the begin and end states; a null end
     * colour keeps the begin colour. The ring is drawn with the track here.
     */
    public void setColorStateLists(ColorStateList bgBegin, ColorStateList bgEnd, ColorStateList ringBegin,
                                   ColorStateList ringEnd, ColorStateList thumbBegin, ColorStateList thumbEnd) {
        if (bgBegin != null) {
            setTrackTintList(withEnd(bgBegin, bgEnd));
        }
        if (thumbBegin != null) {
            setThumbTintList(withEnd(thumbBegin, thumbEnd));
        }
    }

    private static ColorStateList withEnd(ColorStateList begin, ColorStateList end) {
        if (end == null) {
            return begin;
        }
        int[][] specs = {
                {-android.R.attr.state_enabled, android.R.attr.state_checked},
                {-android.R.attr.state_enabled},
                {android.R.attr.state_checked},
                {}
        };
        int[][] queries = {
                {android.R.attr.state_checked},
                {},
                {android.R.attr.state_enabled, android.R.attr.state_checked},
                {android.R.attr.state_enabled}
        };
        int[] colors = new int[specs.length];
        for (int i = 0; i < specs.length; i++) {
            ColorStateList source = (i % 2 == 0) ? end : begin;
            colors[i] = source.getColorForState(queries[i], source.getDefaultColor());
        }
        return new ColorStateList(specs, colors);
    }
}
