package com.vivo.agent.view.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.vivo.agent.executor.screen.ScreenExecutorController;

/**
 * The reading panel's progress bar: it follows the reading progress and seeks the reader when the
 * user drags it.
 */
public class CustomSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {
    private ScreenFloatPanel panel;
    private ScreenExecutorController listener;
    private boolean tracking;
    private int totalTime;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    void bindPanel(ScreenFloatPanel panel) {
        this.panel = panel;
    }

    void setFloatEnventListner(ScreenExecutorController listener) {
        this.listener = listener;
    }

    /** The played progress; ignored while the user drags. */
    void updateProgress(int progress, int total) {
        if (total > 0 && getMax() != total) {
            setMax(total);
        }
        if (!tracking) {
            setProgress(progress);
        }
    }

    /** The total reading time of the item, in seconds. */
    void setCustomTotalTimer(int seconds) {
        totalTime = seconds;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
        if (panel != null) {
            panel.cancelIdleTimer();
        }
        if (listener != null) {
            listener.setOverlayMode(getProgress());
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        if (panel != null) {
            panel.resetIdleTimer();
        }
        if (listener != null) {
            listener.updateProgress(getProgress());
        }
    }
}
