package com.vivo.agent.caption.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.vivo.agent.R;
import com.vivo.agent.caption.CaptionConfigs;
import com.vivo.agent.util.LogUtils2;

/**
 * The caption overlay: a floating window over other apps that shows the recognized text rows
 * (CaptionContentView) and a close button. Setting actions go to the listener: "action_close"
 * when the user closes it, "action_restart" from the retry button, "action_exit" once the window
 * is gone after dismiss().
 */
public class CaptionView extends FrameLayout {
    private static final String TAG = "CaptionView";

    private CaptionContentView contentView;
    private StringIntListener listener;
    private CaptionConfigs config;
    private WindowManager.LayoutParams windowParams;
    private boolean added = false;

    public CaptionView(Context context) {
        this(context, null);
    }

    public CaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static CaptionView createFromLayout(Context context) {
        return (CaptionView) LayoutInflater.from(context).inflate(R.layout.caption_view_layout, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = findViewById(R.id.caption_content);
        View close = findViewById(R.id.caption_close);
        close.setOnClickListener(v -> {
            notifyAction("action_close", 0);
            dismiss();
        });
    }

    private WindowManager getWindowManager() {
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /** Applies the stored font, alpha and language and puts the window on the screen. */
    public void show(CaptionConfigs captionConfig, StringIntListener settingsListener) {
        config = captionConfig;
        listener = settingsListener;
        if (config != null) {
            setFontSizeByLevel(config.fontSize);
            setBackgroundAlphaByPercentage(config.alpha);
            setLanguage(config.captionLanguage);
        }
        if (added) {
            return;
        }
        windowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        windowParams.gravity = Gravity.START | Gravity.BOTTOM;
        windowParams.setTitle(TAG);
        applySize(windowParams);
        try {
            getWindowManager().addView(this, windowParams);
            added = true;
        } catch (RuntimeException e) {
            LogUtils2.e(TAG, "show caption window failed " + e);
        }
    }

    /** Takes the window off the screen, then tells the listener with "action_exit". */
    public void dismiss() {
        removeWindow();
        notifyAction("action_exit", 0);
    }

    /** Drops what the window still has pending and takes it off the screen, telling no one. */
    public void removeAllCallbacks() {
        clearAnimation();
        removeWindow();
    }

    private void removeWindow() {
        if (added) {
            added = false;
            try {
                getWindowManager().removeViewImmediate(this);
            } catch (RuntimeException e) {
                LogUtils2.e(TAG, "remove caption window failed " + e);
            }
        }
    }

    private void notifyAction(String action, int value) {
        if (listener != null) {
            listener.onItemSelected(action, value);
        }
    }

    /**
     * 0 shows the rows, 1 only the status line; the error statuses (241 to 244) add the error row,
     * whose retry restarts the recognition.
     */
    public void setStatus(int status) {
        contentView.setDisplayMode(status, status, v -> notifyAction("action_restart", status));
    }

    public void updateContent(String source, String text, boolean isFinal) {
        contentView.appendCaption(source, text, isFinal);
    }

    public void setLanguage(int captionLanguage) {
        contentView.setCaptionType(captionLanguage);
    }

    public void setFontSizeByLevel(int level) {
        contentView.setTextSize(level);
    }

    public void setBackgroundAlphaByPercentage(int percent) {
        Drawable background = getBackground();
        if (background != null) {
            background.mutate().setAlpha(Math.max(0, Math.min(100, percent)) * 255 / 100);
        }
    }

    public boolean isPortrait() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Moves the window to the screen edge it is nearest to. */
    public void snapToEdge() {
        if (!added || windowParams == null) {
            return;
        }
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        windowParams.x = windowParams.x + getWidth() / 2 < screenWidth / 2
                ? 0 : Math.max(0, screenWidth - getWidth());
        getWindowManager().updateViewLayout(this, windowParams);
    }

    /** Lays the window out again with the size stored for the current orientation. */
    public void applyCurrentSize() {
        if (!added || windowParams == null) {
            return;
        }
        applySize(windowParams);
        getWindowManager().updateViewLayout(this, windowParams);
    }

    private void applySize(WindowManager.LayoutParams params) {
        if (config == null) {
            return;
        }
        boolean portrait = isPortrait();
        int x = portrait ? config.portX : config.landX;
        int y = portrait ? config.portY : config.landY;
        int width = portrait ? config.portWidth : config.landWidth;
        int height = portrait ? config.portHeight : config.landHeight;
        // -1 means nothing stored yet: full width at the bottom.
        params.x = Math.max(x, 0);
        params.y = Math.max(y, 0);
        params.width = width > 0 ? width : WindowManager.LayoutParams.MATCH_PARENT;
        params.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
    }
}
