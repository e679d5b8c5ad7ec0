/*
 * Turns HiFi audio on or off for a music app by voice. handleCommand first requires the system
 * property ro.config.hifi_config_state to be "2", then reads the open or close operation and an
 * optional target app from the payload. With no target, it works on the foreground app, then on
 * the app holding media focus while music plays, and otherwise opens the HiFi control panel where
 * allowed. With a target, it checks that the app is a music app and is enabled. Per-app changes go
 * out as a HIFI_APP_STATE_CHANGED broadcast to com.vivo.audiofx, and every panel open is reported
 * and followed by a HIFI_STATE_CHANGED broadcast.
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

public class HifiSettingHandler extends AbsSettingHandler {
    public HifiSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String executorResponse) {
        String hifi = ReflectionUnit.getSystemProperty("ro.config.hifi_config_state");
        // Any other value, including a missing property, ends the command with a not-supported
        // message and the system_low_version failure code.
        if (!"2".equals(hifi)) {
            EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_no_support_hifi_nlg));
            EventDispatcher.getInstance().onResponseForFailure("system_low_version");
            return;
        }

        IntentCommand intentCommand = new Gson().fromJson(executorResponse, IntentCommand.class);
        Map<String, String> payload = intentCommand.getPayload();
        String operation = payload.get("operation");
        String apphifi = payload.get("app");
        String nlg = intentCommand.getNlg();
        String sessionId = payload.get("sessionId");
        String intent = intentCommand.getIntent();

        LogUtils2.i(logTag, "HandleCommand: " + executorResponse);

        // Defaults to open: only "close" turns HiFi off, and an empty or unknown operation keeps
        // the value true.
        boolean isOpen = true;
        if (!TextUtils.isEmpty(operation)) {
            if (operation.equals("open")) {
                isOpen = true;
            } else if (operation.equals("close")) {
                isOpen = false;
            }
        }

        // No app is named, so the foreground app is tried first and the app holding media focus
        // second. Every branch below answers the dispatcher with "success".
        if (TextUtils.isEmpty(apphifi)) {
            String currentApp = EventDispatcher.getInstance().getCurrentApp();
            LogUtils2.i(logTag, "currentApp: " + currentApp);
            // The foreground app is not a music app, so the app now playing is used if music is
            // active.
            if (!ExecutorStatus.getInstance().isMusicApp(currentApp)) {
                AudioManager mAudioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
                String appMusicAc = ExecutorStatus.getInstance().getFocusMediaPackage();
                LogUtils2.i(logTag, "appMusicAc: " + appMusicAc);
                boolean isAudioActive = mAudioManager.isMusicActive();
                if (isAudioActive) {
                    // Music is playing from a music app, so that app is toggled directly and its
                    // label fills the open or close message, without opening the panel.
                    if (ExecutorStatus.getInstance().isMusicApp(appMusicAc)) {
                        sendHifiAppStateChanged(appMusicAc, isOpen);
                        String packName = AppIconManager.getInstance().getAppName(appMusicAc);
                        String nlgStr = "";
                        if (isOpen) {
                            nlgStr = appContext.getString(R.string.setting_hifi_open_nlg, packName);
                        } else {
                            nlgStr = appContext.getString(R.string.setting_hifi_close_nlg, packName);
                        }
                        EventDispatcher.getInstance().requestDisplay(nlgStr);
                        EventDispatcher.getInstance().onRespone("success");
                    } else {
                        // The playing app is not a music app, so this falls back exactly like the
                        // silent case below.
                        if (isSupportedMusicApp(currentApp)) {
                            openHifiPanel(sessionId, intent);
                            String alert = appContext.getString(R.string.setting_hifi_pacakge_tips);
                            EventDispatcher.getInstance().requestDisplay(alert);
                            EventDispatcher.getInstance().onRespone("success");
                        } else {
                            String alert = appContext.getString(R.string.setting_nosupport_hifi_pacakge_tips);
                            EventDispatcher.getInstance().requestDisplay(alert);
                            EventDispatcher.getInstance().onRespone("success");
                        }
                    }
                } else {
                    // Nothing is playing. The panel opens only when the foreground name contains
                    // the launcher package or the screen is locked; otherwise only the unsupported
                    // tip is shown.
                    if (isSupportedMusicApp(currentApp)) {
                        openHifiPanel(sessionId, intent);
                        String alert = appContext.getString(R.string.setting_hifi_pacakge_tips);
                        EventDispatcher.getInstance().requestDisplay(alert);
                        EventDispatcher.getInstance().onRespone("success");
                    } else {
                        String alert = appContext.getString(R.string.setting_nosupport_hifi_pacakge_tips);
                        EventDispatcher.getInstance().requestDisplay(alert);
                        EventDispatcher.getInstance().onRespone("success");
                    }
                }
            } else {
                // The foreground app is a music app, so it is toggled directly, its label names it
                // in the message, and no panel opens.
                String packName = AppIconManager.getInstance().getAppName(currentApp);
                String nlgStr = "";
                if (isOpen) {
                    nlgStr = appContext.getString(R.string.setting_hifi_open_nlg, packName);
                } else {
                    nlgStr = appContext.getString(R.string.setting_hifi_close_nlg, packName);
                }
                LogUtils2.i(logTag, "nlg: " + nlgStr);
                sendHifiAppStateChanged(currentApp, isOpen);
                EventDispatcher.getInstance().requestDisplay(nlgStr);
                EventDispatcher.getInstance().onRespone("success");
            }
        } else {
            LogUtils2.i(logTag, "apphifi: " + apphifi);
            // The named app is not a music app, yet the panel is still opened, alongside the
            // unsupported tip.
            if (!ExecutorStatus.getInstance().isMusicApp(apphifi)) {
                openHifiPanel(sessionId, intent);
                String alert = appContext.getString(R.string.setting_nosupport_hifi_pacakge_tips);
                EventDispatcher.getInstance().requestDisplay(alert);
                EventDispatcher.getInstance().onRespone("success");
            } else {
                // An enabled named music app gets the state broadcast, the panel and the server's
                // reply text. A disabled or absent one gets only the panel and a not-installed
                // tip.
                if (ExecutorStatus.isApplicationEnabled(appContext, apphifi)) {
                    sendHifiAppStateChanged(apphifi, isOpen);
                    openHifiPanel(sessionId, intent);
                    EventDispatcher.getInstance().requestDisplay(nlg);
                    EventDispatcher.getInstance().onRespone("success");
                } else {
                    openHifiPanel(sessionId, intent);
                    String alert = appContext.getString(R.string.setting_not_install_pacakge_tips);
                    EventDispatcher.getInstance().requestDisplay(alert);
                    EventDispatcher.getInstance().onRespone("success");
                }
            }
        }
    }

    @Override
    public void handleCommandWithPayload(String executorResponse, Map<String, String> payload) {
        // No-op
    }

    /**
     * 打开 HiFi 控制面板并上报结果
     */
    private void openHifiPanel(String sessionId, String intent) {
        // Tells the agent before the jump so the float window makes way.
        notifyAgent2();
        Intent vivoHifi = new Intent();
        if (ActivityFlagUtil.needNewTaskFlag()) {
            vivoHifi.setFlags(0x10000000);
        }
        vivoHifi.setAction("bbk.media.action.DISPLAY_HIFI_CONTROL_PANEL");
        // The launch result feeds only the report; the state broadcast below goes out whether or
        // not the panel opened.
        boolean result = ActivityLauncher.startActivitySafely(appContext, vivoHifi);
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2", intent, result);
        sendHifiStateChanged();
    }

    private void sendHifiStateChanged() {
        Intent intent = new Intent();
        intent.setAction("com.vivo.action.HIFI_STATE_CHANGED");
        intent.setPackage("com.vivo.audiofx");
        LogUtils2.i(logTag, "send_HIFI_STATE_CHANGED");
        ActivityLauncher.sendBroadcastSafely(appContext, intent);
    }

    private void sendHifiAppStateChanged(String packName, boolean isOpen) {
        Intent intent = new Intent();
        // The state extra is 1 for open and 0 for close; the package name extra is set the same
        // way in both cases.
        int value = 0;
        intent.setAction("com.vivo.action.HIFI_APP_STATE_CHANGED");
        intent.setPackage("com.vivo.audiofx");
        if (isOpen) {
            value = 1;
            intent.putExtra("android.media.extra.PACKAGE_NAME", packName);
            intent.putExtra("state", value);
        } else {
            intent.putExtra("android.media.extra.PACKAGE_NAME", packName);
            intent.putExtra("state", value);
        }
        LogUtils2.i(logTag, "send_HIFI_APP_STATE_CHANGED");
        ActivityLauncher.sendBroadcastSafely(appContext, intent);
    }

    /**
     * True when the given package name contains the launcher package or the screen is locked,
     * checked in that order.
     */
    private boolean isSupportedMusicApp(String currentApp) {
        return currentApp.contains("com.bbk.launcher2")
                || SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext());
    }
}
