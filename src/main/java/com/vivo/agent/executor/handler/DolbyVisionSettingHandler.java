/*
 * Switches the Dolby Vision picture mode named in a voice command, or opens the Dolby video
 * settings page. handleCommand reads the mode key and its display name from the payload and picks
 * one outcome: open the settings page when no mode is given or the mode is not_support, report a
 * duplicate when currentVisionMode already matches, or call applyVisionMode and report the new
 * mode. Only an exception inside applyVisionMode ends with a failure response; every other path
 * reaches the success response at the end.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.Map;

/**
 * 类名称：DolbyVisionSettingHandler
 * 类用途：杜比视界设置处理器
 */
public class DolbyVisionSettingHandler extends AbsSettingHandler {

    /**
     * Mode key from the payload, compared with the dolby.vision.mode system property and mapped to
     * a service action by applyVisionMode.
     */
    private String visionType;
    /**
     * Display name of the mode, used only in the text shown to the user.
     */
    private String visionTypeName;

    public DolbyVisionSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(final String command) {
        LogUtils2.d("DolbyVisionHandler"," handleCommand");
        IntentCommand intentCommand = new Gson().fromJson(command, IntentCommand.class);
        intentCommand.getNlg();
        Map<String, String> payload = intentCommand.getPayload();
        if (payload != null) {
            visionType = payload.get("dolby_vision_type");
            visionTypeName = payload.get("dolby_vision_type_chn");
            LogUtils2.e("DolbyVisionHandler","dolby_vision_type " +
                    visionType);
        }
        if (TextUtils.isEmpty(visionType)) {
            openVisionSettings(appContext.getString(R.string.setting_dolby_vision_select));
        } else if ("not_support".equals(visionType)){
            openVisionSettings(appContext.getString(R.string.setting_dolby_vision_no));
        }else if (currentVisionMode().equals(visionType)) {
            EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_dolby_vision_dupli, visionTypeName));
        } else {
            boolean exception = applyVisionMode(visionType);
            if (exception) {
                EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.msg_scene_error));
                EventDispatcher.getInstance().onResponseForFailure("no_support");
                return;
            }
            EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_dolby_vision_set, visionTypeName));
        }

        EventDispatcher.getInstance().onRespone("success");
    }

    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {

    }

    /**
     * Reads the dolby.vision.mode system property, returning "standard" when it is unset or when
     * reading it throws.
     */
    private String currentVisionMode() {
        String currentVision = "standard";
        try {
            currentVision = SystemProperties.get("dolby.vision.mode","standard");
            LogUtils2.d("DolbyVisionHandler","currentVision: "+currentVision);
        } catch (Exception e) {
            LogUtils2.e("DolbyVisionHandler", "getCurrentVision", e);
        }
        return currentVision;
    }

    /**
     * Returns true on failure, not on success, so handleCommand treats true as an error. The mode
     * name is mapped to an index, and the index to a service action.
     */
    private boolean applyVisionMode(String visionMode) {
        boolean exception = false;
        try {
            String action = "";
            // Example: "vivid" gives index 2 and so VIVID_ACTION; any unknown name gives -1, falls
            // to the default branch and sends the standard action.
            int index = "standard".equals(visionMode) ? 0 :
                        "bright".equals(visionMode) ? 1 :
                        "vivid".equals(visionMode) ? 2 :
                        "cinema".equals(visionMode) ? 3 : -1;
            switch (index){
                case 1:
                    action = "com.dolby.notification.BRIGHT_ACTION";
                    break;
                case 2:
                    action = "com.dolby.notification.VIVID_ACTION";
                    break;
                case 3:
                    action = "com.dolby.notification.CINEMA_ACTION";
                    break;
                case 0:
                default:
                    action = "com.dolby.notification.STANDARD_ACTION";
                    break;
            }
            Intent intent = new Intent();
            intent.setAction(action);
            intent.setClassName("com.dolby.dolbyvisionservice",
                    "com.dolby.dolbyvisionservice.DolbyVisionService");
            LogUtils2.i("DolbyVisionHandler", "setDolbyVisioMode, action = " + action);
            // Any exception thrown while building or starting the service intent is caught below
            // and turned into a true result.
            appContext.startService(intent);
        } catch (Exception e) {
            LogUtils2.e("DolbyVisionHandler", "setDolbyVisioMode, " + e.getMessage());
            exception = true;
        }
        return exception;
    }

    /**
     * Opens the page through a payload handed to PayloadSender, with msg as the text shown with
     * it.
     */
    private void openVisionSettings(String msg){
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.upslide",
                "com.vivo.upslide.dolby.DolbyVideoSettingsActivity"));
        VivoPayload payload = (VivoPayload) PayloadBuilder.buildIntentOpen(intent, msg);
        PayloadSender.dispatch(payload);
    }
}
