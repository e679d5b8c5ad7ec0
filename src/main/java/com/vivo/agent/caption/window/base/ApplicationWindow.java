package com.vivo.agent.caption.window.base;

import android.content.ContextWrapper;
import android.content.res.Configuration;

import com.vivo.agent.app.AgentApplication;

/**
 * A window the application puts over other apps without an activity. The window is itself the
 * context of its views (on the application context); show() and dismiss() call onShow() and
 * onHide() once each, and the subclass calls onResume() and onPause() as its views are attached
 * and detached.
 */
public abstract class ApplicationWindow extends ContextWrapper {

    private boolean showing;

    public ApplicationWindow() {
        super(AgentApplication.getAppContext());
    }

    public void show() {
        if (!showing) {
            showing = true;
            onShow();
        }
    }

    public void dismiss() {
        if (showing) {
            showing = false;
            onHide();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /** Whether the window floats over other apps (it may be dragged). */
    public boolean isFloatable() {
        return false;
    }
}
