/*
 * Handles a spoken reply that names a page through the payload's "page_name". "mobile_ktv" opens
 * the karaoke app's KaraokeSettings activity, and "alarm_page" opens the clock's Timer activity.
 * For either name it calls the inherited notifyAgent2 before launching. Every command, matched or
 * not, ends by displaying the command's NLG text and reporting "success".
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

public class ReplySettingHandler extends AbsSettingHandler {

    public ReplySettingHandler(Context c) {
        super(c);
    }

    @Override
    public void handleCommand(String json) {
        LogUtils2.info("AbsSettingHandler", "HandleCommand: ReplyHandler");
        Gson gson = new Gson();
        IntentCommand voiceCommand = gson.fromJson(json, IntentCommand.class);

        String nlgText = voiceCommand.getNlg();
        Map<String, String> payload = voiceCommand.getPayload();
        // payload.get may replace this with null. TextUtils.isEmpty covers both null and "", so
        // the switch never receives null.
        String pageRefer = new String();
        String karaoklplackage = "com.vivo.vivokaraoke";
        if (payload != null) {
            pageRefer = payload.get("page_name");
        }
        if (!TextUtils.isEmpty(pageRefer)) {
            switch (pageRefer) {
                case "mobile_ktv":
                    notifyAgent2();
                    Intent intent = new Intent();
                    // The class name is the package name plus ".KaraokeSettings".
                    ComponentName componentName = new ComponentName (karaoklplackage, karaoklplackage + ".KaraokeSettings");
                    intent.setComponent(componentName);
                    // NEW_TASK is needed because the launch starts from the application context,
                    // not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityLauncher.startActivitySafely(appContext, intent);
                    break;
                case "alarm_page":
                    notifyAgent2();
                    Intent alarmIntent = new Intent();
                    ComponentName alarmcompo = new ComponentName("com.android.BBKClock", "com.android.BBKClock.Timer");
                    alarmIntent.setComponent(alarmcompo);
                    // Passes clock_index 0 to the Timer activity.
                    alarmIntent.putExtra("clock_index", 0);
                    alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityLauncher.startActivitySafely(appContext, alarmIntent);
                    break;
            }
        }
        // Runs after either launch and also when the page name is missing or unmatched.
        EventDispatcher.getInstance().requestDisplay(nlgText);
        EventDispatcher.getInstance().onRespone("success");
    }

    @Override
    public void handleCommandWithPayload(String json, Map<String, String> payload) {
        // nothing
    }

}
