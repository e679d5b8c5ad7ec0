/*
 * An accessibility delegate for a checkable host view that reads its state from the dialog's
 * checkBox. It reports the host as a plain View, adds a click action labelled check or uncheck,
 * and adds a spoken state description. The field clicked links the two callbacks:
 * onInitializeAccessibilityEvent records whether the latest event was a click, and
 * onInitializeAccessibilityNodeInfo reads that flag to pick the state wording. Both texts come
 * from BaseSdkDialog.getStringRes.
 */
package com.vivo.upgradelibrary.moduleui.dialog.sdk;

import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.vivo.upgradelibrary.common.utils.FormatUtils;

final class CheckableAccessibilityDelegate extends View.AccessibilityDelegate {
    /**
     * True only while the most recently initialized event was TYPE_VIEW_CLICKED. Any other event
     * type sets it back to false, so the click wording lasts until the next event of another type.
     */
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
            // The host is reported as a generic View so that it is not announced by its own widget
            // type. Its click action instead gets a label that says what tapping will do.
            info.setClassName(View.class.getName());
            // The click action's label is read again on every node refresh, so it
            // follows the current checked state.
            AccessibilityNodeInfo.AccessibilityAction action = new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, BaseSdkDialog.getStringRes(this.dialog.checkBox.isChecked() ? FormatUtils.MSG_UNCHECK : FormatUtils.MSG_CHECK));
            info.addAction(action);
        }
        String stateDescription = BaseSdkDialog.getStringRes(FormatUtils.MSG_CHECKED);
        // A checked box always gives MSG_CHECKED. An unchecked box gives MSG_NOT_CHECKED right after a
        // click and MSG_NOT_CHECKED_STATE otherwise.
        if (this.clicked) {
            stateDescription = BaseSdkDialog.getStringRes(!this.dialog.checkBox.isChecked() ? FormatUtils.MSG_NOT_CHECKED : FormatUtils.MSG_CHECKED);
        } else {
            stateDescription = BaseSdkDialog.getStringRes(!this.dialog.checkBox.isChecked() ? FormatUtils.MSG_NOT_CHECKED_STATE : FormatUtils.MSG_CHECKED);
        }
        // API 30 and later take the state description directly. From KitKat through Q, the text
        // goes into the node extras under the key that AndroidX AccessibilityNodeInfoCompat reads.
        // Older levels get no state description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            info.setStateDescription(stateDescription);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            info.getExtras().putCharSequence("androidx.view.accessibility.AccessibilityNodeInfoCompat.STATE_DESCRIPTION_KEY", stateDescription);
        }
    }
}
