package com.vivo.agent.intentparser;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.scene.LocalSceneHandler;
import com.vivo.agent.util.LogUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * The "scene" domain: the assistant app's smart scenes. "scene.&lt;name&gt;" goes to the scene handler
 * &lt;Name&gt;Handler of executor.scene ("scene.red_pocket" to RedPocketHandler, "scene.ticket_assistant"
 * to TicketAssistantHandler), as the IntentCommand JSON the handlers read: the intent, the nlg text
 * and the slots plus the session id as payload. One handler per name (a handler keeps its consumer).
 */
public class SceneCommandBuilder extends CommandBuilder {
    private static final String TAG = "SceneCommandBuilder";

    private final Map<String, LocalSceneHandler> mHandlers = new HashMap<>();

    public SceneCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected synchronized void generateCommand(LocalSceneItem item, String command) {
        String name = command.substring(command.indexOf('.') + 1);
        LocalSceneHandler handler = mHandlers.get(name);
        if (handler == null) {
            try {
                handler = (LocalSceneHandler) Class.forName(LocalSceneHandler.class.getPackage().getName() + "."
                        + CommandFactory.camelCase(name) + "Handler").getConstructor(Context.class).newInstance(mContext);
                mHandlers.put(name, handler);
            } catch (ReflectiveOperationException | ClassCastException e) {
                LogUtils2.w(TAG, "no scene handler for " + command + ": " + e);
                EventDispatcher.getInstance().onResponseForFailure("not_support");
                return;
            }
        }
        Map<String, String> payload = new HashMap<>(item.getSlot());
        if (!TextUtils.isEmpty(item.getSessionId())) {
            payload.put("sessionId", item.getSessionId());
        }
        String nlg = item.getNlg().get("text");
        IntentCommand intentCommand = new IntentCommand(0, 0, nlg, command, payload, "com.vivo.assistant", "", true);
        handler.handle(new Gson().toJson(intentCommand));
    }
}
