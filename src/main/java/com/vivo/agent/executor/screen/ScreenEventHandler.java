package com.vivo.agent.executor.screen;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * What the screen-reading accessibility service (ScreenTTSService) tells ScreenManager.
 */
public interface ScreenEventHandler {
    void onServiceConnected();

    void onAccessibilityEvent(AccessibilityEvent event, AccessibilityNodeInfo source);

    void onScroll(int deltaX, int deltaY, boolean needSend);

    void onServiceDisconnected();
}
