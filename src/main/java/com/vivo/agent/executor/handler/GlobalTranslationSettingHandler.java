/*
 * Starts a global translation service in a separate translator app when a voice command asks for
 * it. handleCommand first calls isTranslatorInstalled, which requires both that the package exists
 * and that its manifest meta-data flag GlobalTranslateSupport is true. Only then is the command
 * parsed and the service started by explicit package and action. The unsupported path and a failed
 * start both show the same scene-error text, and the command is answered as success in every case.
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

public class GlobalTranslationSettingHandler extends AbsSettingHandler {
    private final String TAG = "TranslationHandler";

    public GlobalTranslationSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String cmdStr) {
        boolean functionSupport = isTranslatorInstalled(appContext);
        LogUtils2.debug(TAG, "functionSupport: " + functionSupport
                + " , command: " + cmdStr);
        if(functionSupport) {
            IntentCommand cmd = new Gson().fromJson(cmdStr, IntentCommand.class);
            String nlg = cmd.getNlg();
            Intent intent = new Intent();
            // Setting the package makes the intent explicit, which startService requires on
            // current Android versions; the action then picks the service inside that package.
            intent.setPackage("com.vivo.translator");
            intent.setAction("com.vivo.translator.globaltranslate");
            if (ActivityFlagUtil.needNewTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            notifyAgent2();
            try {
                // If starting throws, the spoken reply and the window collapse are skipped and the
                // catch shows the error text instead.
                appContext.startService(intent);
                EventDispatcher.getInstance().requestNlg(nlg, true);
                // 跳转成功后，如果浮窗存在则收起浮窗
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0,false);
            } catch (Exception e) {
                LogUtils2.error(TAG,"e",e);
                String remindText = appContext.getString(R.string.msg_scene_error);
                EventDispatcher.getInstance().requestDisplay(remindText);
            }
        } else {
            String remindText = appContext.getString(R.string.msg_scene_error);
            EventDispatcher.getInstance().requestDisplay(remindText);
        }
        EventDispatcher.getInstance().onRespone("success");
    }

    public boolean isTranslatorInstalled(Context context) {
        if(context == null) return false;
        try {
            // A missing package throws NameNotFoundException, caught below, so an absent app
            // yields false; an installed app without meta-data also yields false.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo("com.vivo.translator", PackageManager.GET_META_DATA);
            if(appInfo.metaData != null) {
                return appInfo.metaData.getBoolean("GlobalTranslateSupport");
            }
        } catch(Exception e) {
            LogUtils2.error(TAG,"isFunctionSupport",e);
        }
        return false;
    }

    @Override
    public void handleCommandWithPayload(String cmdStr, Map<String, String> payload){
    }
}
