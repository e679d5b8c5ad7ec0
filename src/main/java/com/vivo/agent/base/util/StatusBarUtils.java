/*
 * Collapses the notification shade by reflectively calling a collapse method on the status bar
 * system service, choosing the method name by SDK level. Any reflection failure is only logged.
 */
package com.vivo.agent.base.util;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class StatusBarUtils {
    public static final void collapseStatusBar(Context context) {
        Object mStatusBarService;
        mStatusBarService = context.getSystemService("statusbar");
        try {
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method collapse = null;
            // collapsePanels is used from API 17 on, and collapse on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                collapse =
                        statusbarManager.getMethod("collapsePanels");
            } else {
                collapse =
                        statusbarManager.getMethod("collapse");
            }
            collapse.invoke(mStatusBarService);
        } catch (Exception e) {
            LogUtils.e("StatusBarUtil", "", e);
        }
    }
}
