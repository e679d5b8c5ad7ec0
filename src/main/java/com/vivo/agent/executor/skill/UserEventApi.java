/*
 * Declares how callers register AccessibilityEventListener2 callbacks, read the active root node
 * and window list, and request a window refresh.
 */
package com.vivo.agent.executor.skill;

import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import java.util.List;

public interface UserEventApi {

    void registerListener(AccessibilityEventListener2 listener);

    AccessibilityNodeInfo getRootNode();

    List<AccessibilityWindowInfo> getWindows();

    void refreshWindows();
}
