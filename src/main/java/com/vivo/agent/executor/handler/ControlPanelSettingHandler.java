/*
 * Opens the control console app through a deep link when a command arrives with a payload. It
 * first checks that the console package is installed and that its version code is above 1012. Only
 * the launch path speaks a confirmation and hides the minimized float window. The missing-app and
 * low-version paths just display a not-supported message, and all three paths report "success".
 * The plain handleCommand entry does nothing, so commands must come through
 * handleCommandWithPayload.
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

public class ControlPanelSettingHandler extends AbsSettingHandler {
    /**
     * Checked for installation and version, and also set on the launch intent so the deep link
     * resolves only inside this package.
     */
    private static final String PACKAGE_CONTROL = "com.vivo.vivoconsole";

    public ControlPanelSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String command) {
    }

    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {
        LogUtils2.i("OpenControlCenterHandler", "HandleCommand: OpenControlCenterHandler");
        if(AppSelectUtil.isAppInstalled(appContext,PACKAGE_CONTROL)){
            // The comparison is strict: a version code of exactly 1012 takes the not-supported
            // branch.
            if (AppSelectUtil.getAppVersion(appContext,PACKAGE_CONTROL) > 1012){
                Intent intent = new Intent();
                intent.setData(Uri.parse("vivoconsole://com.vivo.vivoconsole/main"));
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(PACKAGE_CONTROL);
                ActivityLauncher.startActivitySafely(appContext,intent);
                EventDispatcher.getInstance().requestNlg(appContext.getString(R.string.setting_command_open_tips), true);
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                EventDispatcher.getInstance().onRespone("success");
            } else {
                LogUtils2.d("OpenControlCenterHandler", "low version");
                EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_command_not_support), false);
                EventDispatcher.getInstance().onRespone("success");
            }

        } else {
            LogUtils2.d("OpenControlCenterHandler", "no control");
            EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_command_not_support), false);
            EventDispatcher.getInstance().onRespone("success");
        }
    }
}
