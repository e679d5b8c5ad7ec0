package com.vivo.upgradelibrary.moduleui.dialog.sdk;

/**
 * When run, the error message view sends a hover-enter event. errorMessageView must be non-null by
 * then.
 */
final class AccessibilityEventRunnable implements Runnable {
    final BaseSdkDialog dialog;

    AccessibilityEventRunnable(BaseSdkDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // 128 is TYPE_VIEW_HOVER_ENTER
        this.dialog.errorMessageView.sendAccessibilityEvent(128);
    }
}
