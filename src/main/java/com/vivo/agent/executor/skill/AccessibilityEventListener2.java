/*
 * Declares callbacks that receive accessibility events, with their source and root nodes, and raw
 * key events.
 */
package com.vivo.agent.executor.skill;

import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public interface AccessibilityEventListener2 {

    void onAccessibilityEvent(AccessibilityEvent event, AccessibilityNodeInfo node, AccessibilityNodeInfo rootNode);

    void onKeyEvent(KeyEvent event);
}
