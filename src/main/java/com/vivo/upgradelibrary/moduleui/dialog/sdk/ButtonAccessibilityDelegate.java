/*
 * An accessibility delegate that keeps the default node info for its host view but reports the
 * host's class as Button, so accessibility services treat the view as a button.
 */
package com.vivo.upgradelibrary.moduleui.dialog.sdk;

import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

final class ButtonAccessibilityDelegate extends View.AccessibilityDelegate {
    final BaseSdkDialog dialog;

    ButtonAccessibilityDelegate(BaseSdkDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Below KitKat the node keeps the class name that the superclass set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            info.setClassName(Button.class.getName());
        }
    }
}
