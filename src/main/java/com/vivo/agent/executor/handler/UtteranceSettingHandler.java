/*
 * Answers commands that cannot be carried out by showing an explanation, and always ends with a
 * failure response. The payload data_title is compared with two localized titles. For the
 * switch-SIM title, fewer than two inserted SIMs selects a message that two are needed; for the
 * enable-SIM title, no inserted SIM selects a message that one is needed. Any other title, or
 * enough SIMs, leaves the generic error text.
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.intentparser.message.SIMInfoCache;
import com.vivo.agent.util.LogUtils2;

import java.util.List;
import java.util.Map;

public class UtteranceSettingHandler extends AbsSettingHandler {
    public final String tag = "UtteranceHandler";

    public UtteranceSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String cmdStr) {
        LogUtils2.debug(tag, "command: " + cmdStr);
        IntentCommand cmd = new Gson().fromJson(cmdStr, IntentCommand.class);
        Map<String, String> payload = cmd.getPayload();
        String data_title = null;
        // A missing payload leaves data_title null, which matches neither title, so the generic
        // text is shown.
        if (payload != null){
            data_title = payload.get("data_title");
        }
        List<SIMInfoCache.SIMInfo> tempSimList = null;
        if (TextUtils.equals(appContext.getString(R.string.utterance_data_title_switch_sim), data_title)
                || TextUtils.equals(appContext.getString(R.string.utterance_data_title_enable_sim), data_title)){
            // The SIM list is queried only for the two SIM titles, and a null list counts as zero
            // SIMs in the checks below.
            tempSimList = SIMInfoCache.getInstance(AgentApplication.getContext()).getInsertedSIMList();
        }
        String errorNlg = appContext.getString(R.string.utterance_error_nlg);
        if (TextUtils.equals(appContext.getString(R.string.utterance_data_title_switch_sim), data_title)
                && (tempSimList == null || tempSimList.size() < 2)){
            errorNlg = appContext.getString(R.string.utterance_smart_switch_sim_need);
        }else if (TextUtils.equals(appContext.getString(R.string.utterance_data_title_enable_sim), data_title)
                && (tempSimList == null || tempSimList.size() < 1)){
            errorNlg = appContext.getString(R.string.utterance_enable_sim);
        }
        EventDispatcher.getInstance().requestDisplay(errorNlg,true);
        // Unlike the 0, false used after successful jumps in the other handlers, this passes 500
        // and true to the window collapse.
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500, true);
        EventDispatcher.getInstance().onRespone("failure");
    }

    @Override
    public void handleCommandWithPayload(String cmdStr, Map<String, String> payload){
    }
}
