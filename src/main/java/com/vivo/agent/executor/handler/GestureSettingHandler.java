/*
 * Opens the system navigation-gesture settings page. handleCommand tells the agent first so the
 * float window makes way, then picks the settings activity by Android and ROM version and launches
 * it. On failure it shows a tip and sends an error code; on success it speaks a confirmation and
 * dismisses the float window. The launch outcome is reported in both cases.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

public class GestureSettingHandler extends AbsSettingHandler {

    public GestureSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String executorResponse) {
        IntentCommand intentCommand = new Gson().fromJson(executorResponse, IntentCommand.class);
        Map<String, String> payload = intentCommand.getPayload();
        String intent = intentCommand.getIntent();
        String sessionId = payload != null ? payload.get("sessionId") : "";
        String nlg = "";
        notifyAgent2();

        Intent gestrueIntent = new Intent();
        // Above Q, or on a new ROM, the page lives in com.vivo.upslide under its navigation
        // package; before Q it lives in SystemUI.
        if (ActivityFlagUtil.isAboveAndroidQ() || RomVersionUtil.isNewRomVersion()) {
            gestrueIntent.setComponent(new ComponentName("com.vivo.upslide", "com.vivo.upslide.navigation.settings.settings.NavigationSettingsActivity"));
        } else if (ActivityFlagUtil.isAndroidQ()) {
            // Q版本
            String query = Settings.System.getString(appContext.getContentResolver(), "systemui_upslide_merged_supported");
            LogUtils2.i(logTag, "startGestrueQ: " + query);
            // On Q a system setting decides the page. Only the exact string "true" selects the
            // merged upslide page; null or any other value selects the older activity path.
            if ("true".equals(query)) {
                gestrueIntent.setComponent(new ComponentName("com.vivo.upslide", "com.vivo.upslide.navigation.settings.settings.NavigationSettingsActivity"));
            } else {
                gestrueIntent.setComponent(new ComponentName("com.vivo.upslide", "com.vivo.upslide.settings.settings.NavigationSettingsActivity"));
            }
        } else {
            gestrueIntent.setComponent(new ComponentName("com.android.systemui", "com.vivo.systemui.navigation.settings.NavigationSettingsActivity"));
        }

        if (ActivityFlagUtil.needNewTaskFlag()) {
            gestrueIntent.setFlags(0x10000000);
        }
        boolean result = ActivityLauncher.startActivitySafely(appContext, gestrueIntent);
        // Failure goes through onResponseForFailure with an error code instead of "success", and
        // the float window is left in place.
        if (!result) {
            nlg = appContext.getString(R.string.setting_fail_tips);
            EventDispatcher.getInstance().requestDisplay(nlg);
            EventDispatcher.getInstance().onResponseForFailure("err_intent_start_failure");
        } else {
            nlg = appContext.getString(R.string.setting_open_settings_tips);
            EventDispatcher.getInstance().requestNlg(nlg, true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
            EventDispatcher.getInstance().onRespone("success");
        }
        // Reported for both outcomes, with the launch result as the last argument.
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2", intent, result);
    }

    @Override
    public void handleCommandWithPayload(String executorResponse, Map<String, String> payload) {
        // No-op
    }
}
