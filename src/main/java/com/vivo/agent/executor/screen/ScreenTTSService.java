package com.vivo.agent.executor.screen;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.vivo.agent.intentparser.ScreenReadCommandBuilder;

/**
 * The accessibility service ScreenManager switches on while reading: passes window changes and
 * scrolls of the page read to ScreenManager's ScreenEventHandler.
 */
public class ScreenTTSService extends AccessibilityService {
    private static ScreenEventHandler handler() {
        ScreenManager manager = ScreenReadCommandBuilder.getScreenManager();
        return manager != null ? manager.getScreenEventHandler() : null;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        ScreenEventHandler handler = handler();
        if (handler != null) {
            handler.onServiceConnected();
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        ScreenEventHandler handler = handler();
        if (handler == null || event == null) {
            return;
        }
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            handler.onScroll(event.getScrollDeltaX(), event.getScrollDeltaY(), true);
        } else {
            handler.onAccessibilityEvent(event, event.getSource());
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ScreenEventHandler handler = handler();
        if (handler != null) {
            handler.onServiceDisconnected();
        }
        return super.onUnbind(intent);
    }
}
