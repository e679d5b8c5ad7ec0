package com.vivo.upgradelibrary.moduleui.dialog.sdk;

import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Describes the dialog's check box to accessibility services. The spoken state depends on whether
 * the last event initialized here was a click.
 */
final class CheckableAccessibilityDelegate extends View.AccessibilityDelegate {
    private boolean clicked;
    final BaseSdkDialog dialog;

    CheckableAccessibilityDelegate(BaseSdkDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        this.clicked = event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            info.setClassName(View.class.getName());
            // Action 16 is ACTION_CLICK. Its label is read again on every node refresh, so it
            // follows the current checked state.
            AccessibilityNodeInfo.AccessibilityAction action = new AccessibilityNodeInfo.AccessibilityAction(16, BaseSdkDialog.getStringRes(this.dialog.checkBox.isChecked() ? 81 : 80));
            info.addAction(action);
        }
        String stateDescription = BaseSdkDialog.getStringRes(68);
        // A checked box always gives string 68. An unchecked box gives 70 right after a click and
        // 79 otherwise.
        if (this.clicked) {
            stateDescription = BaseSdkDialog.getStringRes(!this.dialog.checkBox.isChecked() ? 70 : 68);
        } else {
            stateDescription = BaseSdkDialog.getStringRes(!this.dialog.checkBox.isChecked() ? 79 : 68);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            info.setStateDescription(stateDescription);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Before API 30 the state is put under the AndroidX compat extras key, so
            // AndroidX-aware services can still read it.
            info.getExtras().putCharSequence("androidx.view.accessibility.AccessibilityNodeInfoCompat.STATE_DESCRIPTION_KEY", stateDescription);
        }
    }
}
