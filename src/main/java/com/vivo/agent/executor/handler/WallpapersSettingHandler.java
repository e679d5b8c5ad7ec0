/*
 * Opens wallpaper, launcher, lock-screen, theme or always-on-display settings pages from a voice
 * command. handleCommand reads wallpapers_type from the payload and, for always_on_display, first
 * checks device support, refusing with a tip when it is absent. openThemeSettings then maps the
 * type to an intent and reports the launch. The spoken reply and success answer are sent whether
 * or not the launch succeeded.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.FtFeature;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

/**
 * 壁纸和锁屏
 */
public class WallpapersSettingHandler extends AbsSettingHandler {

    public WallpapersSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String jsonStr) {
        LogUtils2.info("AbsSettingHandler", "HandleCommand: ThemeHandler");
        IntentCommand cmd = new Gson().fromJson(jsonStr, IntentCommand.class);
        String nlg = cmd.getNlg();
        // Defaults to the empty string when the key is absent, and openThemeSettings sends that to
        // the default theme action.
        String type = "";
        if(cmd.getPayload().containsKey("wallpapers_type")){
            type = cmd.getPayload().get("wallpapers_type");
        }
        // sessionId is null when absent; it is only forwarded to the report.
        String sessionId = cmd.getPayload().get("sessionId");
        String intentStr = cmd.getIntent();
        LogUtils2.info("AbsSettingHandler", "HandleCommand type: " + type);

        if("always_on_display".equals(type)) {
            boolean nightPearlSupport;
            // Before Android Q, support is read from a system property that defaults to the
            // not-supported string when unset. From Q on, it comes from the FtFeature feature
            // flag.
            if (!SpecialStateBaseUtil.isAndroidQOrLater()) {
                String nightPearlSupportStr =
                        SystemProperties.get("ro.build.nightpearl.support", "nightpearl_not_support");
                LogUtils2.debug("AbsSettingHandler", "nightPearlSupport: " + nightPearlSupportStr);
                nightPearlSupport = "nightpearl_support".equals(nightPearlSupportStr);
            } else {
                String NIGHTPEARL_SUPPORT = "vivo.software.nightpearl";
                nightPearlSupport = FtFeature.isFeatureSupport(NIGHTPEARL_SUPPORT);
                LogUtils2.debug("AbsSettingHandler", "nightPearlSupportQ: " + nightPearlSupport);
            }
            // Unsupported devices get a tip and no page is opened, yet the command is still
            // answered as success.
            if(!nightPearlSupport){
                String failTip = appContext.getString(R.string.setting_nightpearl_not_support);
                EventDispatcher.getInstance().requestDisplay(failTip, false);
                EventDispatcher.getInstance().onRespone("success");
                return;
            }
        }
        openThemeSettings(type, sessionId, intentStr);
        EventDispatcher.getInstance().requestNlg(nlg, true);
        // 跳转成功后，如果浮窗存在则收起浮窗
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);

        EventDispatcher.getInstance().onRespone("success");

    }

    @Override
    public void handleCommandWithPayload(String jsonStr, Map<String, String> payload) {
    }

    /**
     * 跳转壁纸主题
     *
     * @param type wallpapers 壁纸和锁屏，desktop 桌面，screen_lock 锁屏，theme 主题，always_on_display 息屏
     */
    private void openThemeSettings(String type, String sessionId, String intentStr) {
        boolean result = false;

        notifyAgent2();
        Intent intent = new Intent();
        // Unknown types, including the empty default, fall to the general theme action.
        switch (type) {
            case "wallpapers": // 壁纸和锁屏
                intent.setAction("com.vivo.action.theme.setting.wallpaper");
                break;
            case "desktop": // 桌面
                intent.setComponent(new ComponentName("com.bbk.launcher2", "com.bbk.launcher2.settings.LauncherSettingsPreference"));
                break;
            case "screen_lock": // 锁屏
                intent.setComponent(new ComponentName("com.android.settings","com.android.settings.Settings$VivoThemeSettingsActivity"));
                break;
            case "theme": // 主题
                intent.setAction("com.vivo.action.theme.setting.theme");
                break;
            case "always_on_display": // 息屏
                intent.setAction("vivo.intent.action.nightpearl.settings");
                break;
            default:
                intent.setAction("com.vivo.action.theme.Theme");
                break;
        }
        // CLEAR_TASK only takes effect together with NEW_TASK, so the target starts in a fresh
        // task with any existing one cleared. These flags are added on every launch here, not only
        // when ActivityFlagUtil asks for NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The result is used only for the pull-event report below, which also gets the settings
        // package and fixed category values.
        result = ActivityLauncher.startActivitySafely(appContext, intent);
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2",
                intentStr, result);
    }

}
