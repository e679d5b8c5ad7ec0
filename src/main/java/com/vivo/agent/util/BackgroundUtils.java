package com.vivo.agent.util;

/**
 * Tracks whether the assistant is in the foreground: an activity of the app is started or the
 * float window is showing. It is in the background only when neither holds.
 */
public class BackgroundUtils {
    private static final BackgroundUtils INSTANCE = new BackgroundUtils();

    private volatile boolean activityForeground;
    private volatile boolean floatWindowForeground;

    public static BackgroundUtils getInstance() {
        return INSTANCE;
    }

    public void onActivityForeground() {
        activityForeground = true;
    }

    public void onActivityBackground() {
        activityForeground = false;
    }

    public void onFloatWindowForeground() {
        floatWindowForeground = true;
    }

    public void onFloatWindowBackground() {
        floatWindowForeground = false;
    }

    public boolean isBackground() {
        return !activityForeground && !floatWindowForeground;
    }
}
