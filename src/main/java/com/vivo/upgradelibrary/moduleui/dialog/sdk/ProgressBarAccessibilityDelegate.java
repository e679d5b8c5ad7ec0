/*
 * An accessibility delegate for the dialog's progress view. It reports the host as a ProgressBar.
 * On accessibility-focus gain and loss, it sets the dialog's pendingUpdate and firstAnnounce
 * flags, and ProgressDescriptionUpdater reads those flags to decide whether and when to speak the
 * progress.
 */
package com.vivo.upgradelibrary.moduleui.dialog.sdk;

import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ProgressBar;

final class ProgressBarAccessibilityDelegate extends View.AccessibilityDelegate {
    final BaseSdkDialog dialog;
    /**
     * True while the host holds accessibility focus. Because of this, only the first focus event
     * after a clear raises firstAnnounce, and repeated focus events do not.
     */
    boolean wasActive;

    ProgressBarAccessibilityDelegate(BaseSdkDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            this.dialog.pendingUpdate = true;
            this.dialog.firstAnnounce = !this.wasActive;
            this.wasActive = true;
        } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED) {
            // Losing focus stops announcements and clears wasActive, so the next focus event
            // counts as the first again.
            this.dialog.pendingUpdate = false;
            this.dialog.firstAnnounce = false;
            this.wasActive = false;
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            info.setClassName(ProgressBar.class.getName());
        }
    }
}
