package com.vivo.actor.sdk;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Receives the accessibility events of the actor service with the window's root node.
 */
public interface AccessibilityEventListener {
    void onAccessibilityEvent(AccessibilityEvent event, AccessibilityNodeInfo rootNode);
}
