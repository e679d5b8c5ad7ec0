package com.vivo.agent.view.screen;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.vivo.agent.R;

/**
 * The reading panel's sleep-timer button: it shows the timer label while no timer runs and the
 * time left while one does.
 */
public class CustomTimingView extends AppCompatTextView {

    public CustomTimingView(Context context) {
        this(context, null);
    }

    public CustomTimingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.screen_dialog_timer);
    }

    /** off: no timer runs, the label shows again; otherwise the countdown takes its place. */
    public void setTimingDelayed(boolean off) {
        if (off) {
            setText(R.string.screen_dialog_timer);
        }
    }

    /** The time left, e.g. "14:59". */
    public void setCountdown(String time) {
        setText(time);
    }
}
