/*
 * Parses a JSON command into an IntentCommand and reads its NLG text, after logging the call. It
 * makes no display request and sends no response. The payload variant of the handler does nothing.
 */
package com.vivo.agent.executor.handler;

import android.content.Context;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

public class AlignIconSettingHandler extends AbsSettingHandler {

    public AlignIconSettingHandler(Context c) {
        super(c);
    }

    @Override
    public void handleCommand(String json) {
        LogUtils2.info("AbsSettingHandler", "HandleCommand: AlignIconHander");
        Gson gson = new Gson();
        IntentCommand voiceCommand = gson.fromJson(json, IntentCommand.class);
        String nlgText = voiceCommand.getNlg();
    }

    @Override
    public void handleCommandWithPayload(String json, Map<String, String> payload) {
        // nothing
    }
}
