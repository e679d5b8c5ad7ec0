package com.vivo.agent.commonbusiness.floatview;

import android.os.Bundle;
import android.util.SparseArray;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.commonbusiness.floatview.callback.FloatViewCallback;
import com.vivo.agent.commonbusiness.floatview.callback.FloatViewListener;
import com.vivo.agent.util.LogUtils2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows, hides and queries the float views other than the mini float window, by type:
 * 2 rain animation, 3 frame animation, 4 car mode, 5 car-life (car display), 6 keyboard input, 9 flip cover screen.
 * A view is created on its first show and kept for later calls.
 */
public class FloatViewManager {
    private static final String TAG = "FloatViewManager";

    public static final int TYPE_RAIN_ANIMATION = 2;
    public static final int TYPE_FRAME_ANIMATION = 3;
    public static final int TYPE_CAR_MODE = 4;
    public static final int TYPE_CAR_LIFE = 5;
    public static final int TYPE_KEYBOARD = 6;
    public static final int TYPE_FLIP_OUTSIDE = 9;

    private static final SparseArray<String> VIEW_CLASSES = new SparseArray<>();

    static {
        VIEW_CLASSES.put(TYPE_RAIN_ANIMATION, "com.vivo.agent.specialanimation.rainanimation.view.RainWinContainer");
        VIEW_CLASSES.put(TYPE_FRAME_ANIMATION, "com.vivo.agent.specialanimation.frameanimation.view.FrameWinContainer");
        VIEW_CLASSES.put(TYPE_CAR_MODE, "com.vivo.agent.floatwindow.view.floatwindows.CarModeWindowView");
        VIEW_CLASSES.put(TYPE_CAR_LIFE, "com.vivo.agent.floatwindow.view.floatwindows.CarLifeWindowView");
        VIEW_CLASSES.put(TYPE_KEYBOARD, "com.vivo.agent.floatwindow.view.floatwindows.KeyBoardWindowView");
        VIEW_CLASSES.put(TYPE_FLIP_OUTSIDE, "com.vivo.agent.floatwindow.view.floatwindows.FlipOutSideWindowView");
    }

    private static volatile FloatViewManager sInstance;

    private final SparseArray<FloatViewCallback> views = new SparseArray<>();

    public static FloatViewManager getInstance() {
        if (sInstance == null) {
            synchronized (FloatViewManager.class) {
                if (sInstance == null) {
                    sInstance = new FloatViewManager();
                }
            }
        }
        return sInstance;
    }

    /** Makes view the float view of type (instead of the one created by type). */
    public synchronized void registerFloatView(int type, FloatViewCallback view) {
        views.put(type, view);
    }

    private synchronized FloatViewCallback getView(int type) {
        return views.get(type);
    }

    private synchronized FloatViewCallback getOrCreateView(int type) {
        FloatViewCallback view = views.get(type);
        if (view == null) {
            String className = VIEW_CLASSES.get(type);
            if (className == null) {
                LogUtils2.w(TAG, "no float view of type " + type);
                return null;
            }
            try {
                view = (FloatViewCallback) Class.forName(className).getDeclaredConstructor().newInstance();
                views.put(type, view);
            } catch (ReflectiveOperationException | ClassCastException e) {
                LogUtils2.e(TAG, "cannot create float view of type " + type, e);
                return null;
            }
        }
        return view;
    }

    public void showFloatView(int type, HashMap params) {
        LogUtils2.d(TAG, "showFloatView " + type);
        FloatViewCallback view = getOrCreateView(type);
        if (view != null) {
            view.showFloatView(params);
        }
    }

    public void hideFloatView(int type, HashMap params) {
        LogUtils2.d(TAG, "hideFloatView " + type);
        FloatViewCallback view = getView(type);
        if (view != null) {
            view.hideFloatView(params);
        }
    }

    public boolean isFloatViewShowing(int type, HashMap params) {
        FloatViewCallback view = getView(type);
        return view != null && view.isFloatViewShowing(params);
    }

    public Bundle queryFloatView(int type, String name, HashMap params) {
        FloatViewCallback view = getView(type);
        return view == null ? new Bundle() : orEmpty(view.queryFloatView(name, params));
    }

    public void setFloatViewListener(int type, FloatViewListener listener) {
        FloatViewCallback view = getView(type);
        if (view != null) {
            view.setFloatViewListener(listener);
        }
    }

    /** Hides the view of type and releases it; the next show creates it again. */
    public void removeFloatView(int type, HashMap params) {
        FloatViewCallback view;
        synchronized (this) {
            view = views.get(type);
            views.remove(type);
        }
        if (view != null) {
            view.hideFloatView(params);
            view.destroyFloatView();
        }
    }

    private static Bundle orEmpty(Bundle bundle) {
        return bundle == null ? new Bundle() : bundle;
    }

    private static HashMap toHashMap(Map map) {
        if (map == null || map instanceof HashMap) {
            return (HashMap) map;
        }
        return new HashMap(map);
    }

    // The other names callers use for the calls above.

    public void show(int type, HashMap params) {
        showFloatView(type, params);
    }

    public void showView(int type, HashMap params) {
        showFloatView(type, params);
    }

    public void dispatchEvent(int type, Map params) {
        // Without params there is nothing to show: the full-screen page leaving
        // (FullScreenInteractionViewModel.reportSession) closes the frame animation, as the
        // other calls with type 3 and no params do.
        if (params == null) {
            hideFloatView(type, null);
            return;
        }
        showFloatView(type, toHashMap(params));
    }

    public void notifyEvent(int type, Map params) {
        showFloatView(type, toHashMap(params));
    }

    public void sendFloatCommand(int type, Map params) {
        showFloatView(type, toHashMap(params));
    }

    /** A query's words (params "content"): the rain view shows only for a rain word. */
    public void notifyContent(int type, HashMap params) {
        if (type == TYPE_RAIN_ANIMATION && (params == null || !Arrays.asList(AgentApplication.getContext()
                .getResources().getStringArray(R.array.rain_animation_words)).contains(params.get("content")))) {
            return;
        }
        showFloatView(type, params);
    }

    public void hideView(int type, HashMap params) {
        hideFloatView(type, params);
    }

    public void dismiss(int type, HashMap params) {
        hideFloatView(type, params);
    }

    public void dismissFloatWindow(int type, HashMap params) {
        hideFloatView(type, params);
    }

    public void notifyFinish(int type, HashMap params) {
        hideFloatView(type, params);
    }

    public void notifyAction(int type, HashMap params) {
        removeFloatView(type, params);
    }

    public void updateState(int type, HashMap params) {
        removeFloatView(type, params);
    }

    public void remove(int type, HashMap params) {
        removeFloatView(type, params);
    }

    public void removeFloatView(int type) {
        removeFloatView(type, null);
    }

    public void closeFloatWindow(int type) {
        removeFloatView(type, null);
    }

    public boolean isShowing(int type, HashMap params) {
        return isFloatViewShowing(type, params);
    }

    public boolean isViewShowing(int type, HashMap params) {
        return isFloatViewShowing(type, params);
    }

    public boolean isFloatShowing(int type, HashMap params) {
        return isFloatViewShowing(type, params);
    }

    public boolean isFloatWindowShowing(int type, HashMap params) {
        return isFloatViewShowing(type, params);
    }

    public boolean isActive(int type, HashMap params) {
        return isFloatViewShowing(type, params);
    }

    public boolean isCarWindowAttached(int type, HashMap params) {
        return isFloatViewShowing(type, params);
    }

    public boolean isWindowType(int type, HashMap params) {
        return isFloatViewShowing(type, params);
    }

    public boolean canShowBgMsg(int type, HashMap params) {
        return isFloatViewShowing(type, params);
    }

    public Bundle queryView(int type, String name, HashMap params) {
        return queryFloatView(type, name, params);
    }

    public Bundle queryViewState(int type, String name, HashMap params) {
        return queryFloatView(type, name, params);
    }

    public Bundle queryFloatState(int type, String name, HashMap params) {
        return queryFloatView(type, name, params);
    }

    /** Sends the command name to the view of type. */
    public Bundle showFloat(int type, String name, HashMap params) {
        return queryFloatView(type, name, params);
    }
}
