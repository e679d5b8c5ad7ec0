/*
 * When run, makes the dialog's progress layout send a hover-enter accessibility event, the same
 * way AccessibilityEventRunnable does for the error message view.
 */
package com.vivo.upgradelibrary.moduleui.dialog.sdk;

import android.view.accessibility.AccessibilityEvent;

final class AccessibilityAnnounceRunnable implements Runnable {
    final BaseSdkDialog dialog;

    AccessibilityAnnounceRunnable(BaseSdkDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        this.dialog.progressLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }
}
