/*
 * Opens a settings screen chosen by the jovi_feature value of a voice command, then tells the
 * agent whether the launch worked and reports the pull event. handleCommand first sets
 * vtouchPackage according to which of two packages is installed. isVisionSupported and
 * buildVoiceSettingIntent both read that field, so it must be set before either runs. When that
 * package's meta-data marks vision support, easy_scan and image_recognizer both go to the same
 * deep-link intent; otherwise each uses its own component or action.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.SettingsUtils;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;

import java.util.Map;

public class JoviSettingHandler extends AbsSettingHandler {


    /**
     * Default only; handleCommand overwrites it at the start of every call.
     */
    String vtouchPackage="com.vivo.vtouch";
    /**
     * Meta-data key read as an int: 1 or more counts as vision support, and an absent key reads as
     * 0.
     */
    String visionMetaKey="vivo.vtouch.launcher.support.vision";


    public JoviSettingHandler(Context c) {
        super(c);
    }

    @Override
    public void handleCommand(String entity) {
        //vtouch和base.vtouch识别
        vtouchPackage=AppSelectUtil.isAppInstalled(AgentApplication.getContext(),"com.vivo.vtouch") ? "com.vivo.vtouch":"com.vivo.base.vtouch";
        IntentCommand command = new Gson().fromJson(entity, IntentCommand.class);
        Map<String, String> payload = command.getPayload();
        String feature = payload.get("jovi_feature");
        String nlg = command.getNlg();
        String sessionId=payload.get("sessionId");
        String intent=command.getIntent();
        // Starts empty, and each case fills or replaces it. An unknown feature returns with no
        // agent response and no report.
        Intent i = new Intent();
        switch (feature) {
            case "jovi":
                i = EngineSettingsMainActivity.createIntent(mContext);
                break;
            case "smart_scene":
                i.setComponent(new ComponentName("com.vivo.assistant", "com.vivo.assistant.ui.SettingsActivity"));
                break;
            case "easy_scan":
                if(isVisionSupported()){
                    i=buildVoiceSettingIntent();
                    canResolveIntent(i);
                }else {
                    i.setComponent(new ComponentName(vtouchPackage, "com.vivo.vtouch.ui.VTouchSettingActivity"));
                }
                break;
            case "image_recognizer":
                if(isVisionSupported()){
                    i=buildVoiceSettingIntent();
                    canResolveIntent(i);
                }else {
                    i.setAction("com.vivo.vtouch.ui.VisionSettingActivity");
                }
                break;
            case "jovi_voice_setting":
                i = EngineSettingsMainActivity.createIntent(mContext);
                break;
            case "smart_button":
                // Any value other than 1 counts as unsupported; the tip is displayed, but the
                // response is still success.
                if (SettingsUtils.getAiKeySupported() != 1) {
                    String noSupportTip = mContext.getString(R.string.setting_no_support_tips);
                    EventDispatcher.getInstance().requestDisplay(noSupportTip);
                    EventDispatcher.getInstance().onRespone("success");
                    return;
                }
                i.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.Settings$JoviKeySettingsActivity"));
                break;
            default:
                return;
        }
        notifyAgent2();
        // setFlags replaces any flags already on the intent rather than adding to them.
        if (ActivityFlagUtil.isNewTaskFlagRequired()) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The launch result chooses between the success and failure responses and is also passed
        // to the report.
        boolean isStart = ActivityLauncher.startActivitySafely(mContext, i);
        if (isStart) {
            EventDispatcher.getInstance().requestNlg(nlg, true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
            //答案响应agent
            EventDispatcher.getInstance().onRespone("success");
        } else {
            String failureTips = mContext.getString(R.string.setting_fail_tips);
            EventDispatcher.getInstance().requestDisplay(failureTips);
            //答案响应agent
            EventDispatcher.getInstance().onResponseForFailure("err_intent_start_failure");
        }
        //上报点击事件
        DataReportUtil.getInstance().reportPullEvent("com.android.settings","app",sessionId,"2",intent,isStart);
    }

    @Override
    public void handleCommandWithPayload(String entity, Map<String, String> payload) {

    }

    /**
     * Catching Exception covers both a missing package and null metaData; either case returns
     * false.
     */
    private boolean isVisionSupported(){
        try {
            ApplicationInfo applicationInfo = AgentApplication.getContext().getPackageManager().getApplicationInfo(vtouchPackage, PackageManager.GET_META_DATA);
            int vision=applicationInfo.metaData.getInt(visionMetaKey);
            if(vision>=1){
                return true;
            }
        }catch (Exception e){
            LogUtils2.error("AbsSettingHandler","",e);
        }
        return false;
    }

    /**
     * Targets the setting deep link with id=voice and business=in_screen; setPackage limits
     * resolution to vtouchPackage.
     */
    private Intent buildVoiceSettingIntent(){
        Uri.Builder builder = Uri.parse("vtouch://vivo.vtouch.com/setting").buildUpon()
                .appendQueryParameter("id", "voice")
                .appendQueryParameter("business", "in_screen");
        Intent intent =new Intent();
        intent.setAction("vivo.intent.action.vtouch.setting");
        intent.setData(builder.build());
        intent.setPackage(vtouchPackage);
        return intent;
    }

    /**
     * Returns true when some activity can handle the intent under MATCH_ALL; any exception counts
     * as false.
     */
    private boolean canResolveIntent(Intent intent){
        try {
            return AgentApplication.getContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_ALL) != null;
        }catch (Exception e){
            LogUtils2.error("AbsSettingHandler","",e);
        }
        return false;
    }

}
