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
            setTrackTintList(bgBegin);
        }
        if (thumbBegin != null) {
            setThumbTintList(thumbBegin);
        }
    }
}
