package com.vivo.agent.commonbusiness.floatview.view;

import android.os.Bundle;

import com.vivo.agent.commonbusiness.floatview.callback.FloatViewCallback;

import java.util.HashMap;

/**
 * Base of float views that hold their own window: hiding removes the window, queries go to
 * getFloatViewData.
 */
public abstract class FloatViewContainer implements FloatViewCallback {

    public abstract void removeFloatView(HashMap params);

    public abstract Bundle getFloatViewData(String name, HashMap params);

    /** Clears the state of the container. */
    public void reset() {
    }

    @Override
    public void hideFloatView(HashMap params) {
        removeFloatView(params);
    }

    @Override
    public Bundle queryFloatView(String name, HashMap params) {
        return getFloatViewData(name, params);
    }

    @Override
    public void destroyFloatView() {
        reset();
    }
}
