package com.vivo.agent.view.screen;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.vivo.agent.R;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.executor.screen.ScreenExecutorController;
import com.vivo.agent.executor.screen.viewmodel.ScreenTtsViewModel;

import java.util.HashMap;

/**
 * A screen-reading float view that lives in an overlay window of its own: it holds the window,
 * the reader it reports to and the reading list's view model, and places the window where the
 * subclass snaps it.
 */
public abstract class AbstractScreenFloat extends FrameLayout {
    /** Event of a tap or choice on the reading panel; "type" names the control. */
    private static final String CLICK_EVENT_ID = "124|001|379|032";

    protected final Context context;
    protected WindowManager windowManager;
    protected WindowManager.LayoutParams windowParams;
    protected ScreenExecutorController screenController;
    protected ScreenTtsViewModel viewModel;
    protected int panelWidth;
    protected int panelHeight;
    protected final int edgeInset;
    protected final int landscapeHeight;
    protected final int portraitHeight;
    protected View contentView = this;

    public AbstractScreenFloat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        panelWidth = context.getResources().getDimensionPixelSize(R.dimen.screen_panel_width);
        portraitHeight = context.getResources().getDimensionPixelSize(R.dimen.screen_panel_height);
        landscapeHeight = context.getResources().getDimensionPixelSize(R.dimen.screen_panel_landscape_height);
        panelHeight = portraitHeight;
        edgeInset = context.getResources().getDimensionPixelSize(R.dimen.screen_panel_edge_inset);
    }

    /** Where the window lands for a release at (touchX, touchY): {x, y}. */
    protected abstract int[] calculateSnapPosition(int touchX, int touchY);

    /** The point the float button goes to when the view folds back: {x, y}. */
    abstract int[] getPos();

    /** Adds the window at (x, y) the first time; later calls only move it. */
    void show(int x, int y, ScreenExecutorController controller) {
        screenController = controller;
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (windowParams == null) {
            windowParams = new WindowManager.LayoutParams();
            ReflectionUnit.setTrustedOverlay(windowParams);
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            windowParams.format = PixelFormat.RGBA_8888;
            windowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowParams.gravity = Gravity.TOP | Gravity.START;
            windowParams.width = panelWidth;
            windowParams.height = panelHeight;
            windowParams.setTitle(getClass().getSimpleName());
        }
        windowParams.x = x;
        windowParams.y = y;
        if (isAttachedToWindow()) {
            windowManager.updateViewLayout(this, windowParams);
        } else {
            windowManager.addView(this, windowParams);
        }
    }

    /** Moves the window to where calculateSnapPosition puts a release at (x, y). */
    void moveTo(int x, int y) {
        if (windowParams == null || !isAttachedToWindow()) {
            return;
        }
        int[] pos = calculateSnapPosition(x, y);
        windowParams.x = pos[0];
        windowParams.y = pos[1];
        windowManager.updateViewLayout(this, windowParams);
    }

    /** Removes the window. */
    void release() {
        if (windowManager != null && isAttachedToWindow()) {
            windowManager.removeViewImmediate(this);
        }
    }

    /** A control was tapped; withCount adds the number of items in the reading list. */
    protected void reportClickEvent(String type, boolean withCount) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        if (withCount && viewModel != null && viewModel.getTtsBeans().getValue() != null) {
            params.put("num", String.valueOf(viewModel.getTtsBeans().getValue().size()));
        }
        reportEvent(params);
    }

    /** An entry of a choice dialog (speed, timer...) was chosen. */
    protected void reportChooseEvent(String type, String choice) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("choose", choice);
        reportEvent(params);
    }

    protected void reportEvent(HashMap<String, String> params) {
        if (screenController != null) {
            screenController.reportTaskEvent(CLICK_EVENT_ID, params, 3);
        }
    }
}
