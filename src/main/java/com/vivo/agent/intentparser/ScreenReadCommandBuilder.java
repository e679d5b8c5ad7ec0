package com.vivo.agent.intentparser;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.executor.CommandManagerService;
import com.vivo.agent.executor.screen.ScreenManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The "screen_read" domain: reading the screen aloud. Every "screen_read.*" command goes to the one
 * ScreenManager, as the IntentCommand JSON it reads: the intent, the nlg text and the slots (with the
 * session id) as payload.
 */
public class ScreenReadCommandBuilder extends CommandBuilder {
    private static ScreenManager sScreenManager;

    public ScreenReadCommandBuilder(Context context) {
        super(context);
    }

    public static synchronized ScreenManager getScreenManager() {
        return sScreenManager;
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        ScreenManager manager;
        synchronized (ScreenReadCommandBuilder.class) {
            if (sScreenManager == null) {
                sScreenManager = new ScreenManager(new CommandManagerService());
            }
            manager = sScreenManager;
        }
        Map<String, String> payload = new HashMap<>(item.getSlot());
        if (!TextUtils.isEmpty(item.getSessionId())) {
            payload.put("sessionId", item.getSessionId());
        }
        String nlg = item.getNlg().get("text");
        IntentCommand intentCommand = new IntentCommand(0, 0, nlg, command, payload, "com.vivo.assistant", "", true);
        manager.handleCommand(new Gson().toJson(intentCommand));
    }
}
