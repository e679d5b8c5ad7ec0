/*
 * When run, makes the dialog's error message view send a hover-enter accessibility event; the only
 * state it holds is the dialog that view is read from.
 */
package com.vivo.upgradelibrary.moduleui.dialog.sdk;

import android.view.accessibility.AccessibilityEvent;

final class AccessibilityEventRunnable implements Runnable {
    final BaseSdkDialog dialog;

    AccessibilityEventRunnable(BaseSdkDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        this.dialog.errorMessageView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }
}
