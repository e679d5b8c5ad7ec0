package com.vivo.agent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The play progress of a music card: a seek bar between the played time and the track length
 * (both "m:ss"). Positions are milliseconds; setProgress may be called off the main thread (the
 * cards tick on a timer), so the bar is updated on the view's thread.
 */
public class MusicProgressControllerView extends LinearLayout {
    private final SeekBar seekBar;
    private final TextView currentView;
    private final TextView totalView;
    private long min;
    private boolean touchSeekEnable = true;

    public MusicProgressControllerView(Context context) {
        this(context, null);
    }

    public MusicProgressControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        currentView = new TextView(context);
        seekBar = new SeekBar(context);
        totalView = new TextView(context);
        addView(currentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(totalView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnTouchListener((v, event) -> !touchSeekEnable);
        currentView.setText(format(0));
        totalView.setText(format(0));
    }

    static String format(long millis) {
        long seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    public void setMin(long min) {
        this.min = min;
    }

    public void setMax(long max) {
        post(() -> {
            seekBar.setMax((int) Math.max(max - min, 0));
            totalView.setText(format(max));
        });
    }

    public void setProgress(long progress) {
        post(() -> {
            seekBar.setProgress((int) Math.max(progress - min, 0));
            currentView.setText(format(progress));
        });
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public void setSeekBarThumbVisibility(boolean visible) {
        seekBar.getThumb().mutate().setAlpha(visible ? 255 : 0);
    }

    public void setTouchSeekEnable(boolean enable) {
        touchSeekEnable = enable;
    }
}
