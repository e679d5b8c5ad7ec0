package com.vivo.agent.executor.actor;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.Intent;
import android.graphics.Path;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.vivo.actor.sdk.AccessibilityEventListener;
import com.vivo.actor.sdk.AccessibilityServiceAPI;
import com.vivo.agent.executor.skill.AccessibilityEventListener2;
import com.vivo.agent.executor.skill.UserEventApi;
import com.vivo.agent.util.LogUtils2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The agent's own accessibility service: actions (scripts, skill replays) read and act on the
 * active window through it, and listeners get its events. It tells ActorManager when it is
 * connected and when it goes.
 */
public class ActorAccessibilityService extends AccessibilityService implements AccessibilityServiceAPI, UserEventApi {
    private static final String TAG = "ActorAccessibilityService";

    private final List<AccessibilityEventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<AccessibilityEventListener2> userListeners = new CopyOnWriteArrayList<>();
    private String currentActivity;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        LogUtils2.i(TAG, "onServiceConnected");
        ActorManager.getInstance().onServiceConnected(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ActorManager.getInstance().onServiceDisconnected(this);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        ActorManager.getInstance().onServiceDisconnected(this);
        super.onDestroy();
    }

    public void registerAccessibilityEventListener(AccessibilityEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterAccessibilityEventListener(AccessibilityEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null) {
            return;
        }
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getClassName() != null) {
            currentActivity = event.getClassName().toString();
        }
        AccessibilityNodeInfo root = getRootInActiveWindowSafe();
        for (AccessibilityEventListener l : listeners) {
            l.onAccessibilityEvent(event, root);
        }
        AccessibilityNodeInfo source = event.getSource();
        for (AccessibilityEventListener2 l : userListeners) {
            l.onAccessibilityEvent(event, source, root);
        }
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        for (AccessibilityEventListener2 l : userListeners) {
            l.onKeyEvent(event);
        }
        return super.onKeyEvent(event);
    }

    @Override
    public void onInterrupt() {
        LogUtils2.i(TAG, "onInterrupt");
    }

    @Override
    public AccessibilityNodeInfo getRootInActiveWindowSafe() {
        try {
            return getRootInActiveWindow();
        } catch (Exception e) {
            LogUtils2.e(TAG, "getRootInActiveWindowSafe", e);
            return null;
        }
    }

    @Override
    public String getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public boolean performClick(AccessibilityNodeInfo node) {
        return node != null && node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

    @Override
    public boolean dispatchClickTouchEvent(int x, int y) {
        Path path = new Path();
        path.moveTo(x, y);
        GestureDescription gesture = new GestureDescription.Builder()
                .addStroke(new GestureDescription.StrokeDescription(path, 0, 50)).build();
        return dispatchGesture(gesture, null, null);
    }

    @Override
    public void registerListener(AccessibilityEventListener2 listener) {
        if (listener != null && !userListeners.contains(listener)) {
            userListeners.add(listener);
        }
    }

    @Override
    public AccessibilityNodeInfo getRootNode() {
        return getRootInActiveWindowSafe();
    }

    /**
     * Drops the user-event listeners of the last recording; getWindows() reads the windows anew.
     */
    @Override
    public void refreshWindows() {
        userListeners.clear();
    }
}
