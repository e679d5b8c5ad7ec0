package com.vivo.actor.sdk;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * What actions may ask of the actor's accessibility service.
 */
public interface AccessibilityServiceAPI {
    /**
     * The active window's root node, or null when it can not be read.
     */
    AccessibilityNodeInfo getRootInActiveWindowSafe();

    /**
     * The class name of the activity in front.
     */
    String getCurrentActivity();

    boolean performClick(AccessibilityNodeInfo node);

    /**
     * Taps the screen at x, y.
     */
    boolean dispatchClickTouchEvent(int x, int y);
}
