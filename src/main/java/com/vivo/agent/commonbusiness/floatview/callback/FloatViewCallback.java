package com.vivo.agent.commonbusiness.floatview.callback;

import android.os.Bundle;

import java.util.HashMap;

/**
 * A float view that FloatViewManager shows, hides, queries by type.
 */
public interface FloatViewCallback {
    void showFloatView(HashMap params);

    void hideFloatView(HashMap params);

    boolean isFloatViewShowing(HashMap params);

    /** Answers a query or runs a command by its name; may return null. */
    Bundle queryFloatView(String name, HashMap params);

    void setFloatViewListener(FloatViewListener listener);

    /** The view is released for good. */
    default void destroyFloatView() {
    }

    default void onKeyboardStatusChanged(boolean isShowKeyBoard) {
    }
}
