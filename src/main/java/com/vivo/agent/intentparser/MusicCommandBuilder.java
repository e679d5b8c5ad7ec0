package com.vivo.agent.intentparser;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.systemapp.SystemAppBridge;
import com.vivo.agent.request.qqmusic.api.QQMusicCallback;
import com.vivo.agent.request.qqmusic.api.QQMusicManager;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.MusicSourceUtils;
import com.vivo.aivoice.sdk.command.SystemIntentCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * The "music" domain: hands a music command ("music.play_music", "music.play_music_list",
 * "music.switch_mode"...) to the system music app as a system intent command, with the slots plus
 * the session id as payload; the app's answers come back through SystemAppBridge. Commands the
 * QQ Music app takes through its own API (MusicSourceUtils.isQQMusicSupported) go to
 * QQMusicManager, which answers through the callback here.
 */
public class MusicCommandBuilder extends CommandBuilder {
    private static final String TAG = "MusicCommandBuilder";
    static final String MUSIC_PACKAGE = "com.android.bbkmusic";

    public MusicCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        Map<String, String> payload = new HashMap<>(item.getSlot());
        if (!TextUtils.isEmpty(item.getSessionId())) {
            payload.put("sessionId", item.getSessionId());
        }
        String nlg = item.getNlg().get("text");
        if (MusicSourceUtils.isQQMusicSupported(item)) {
            payload.put("nlgtext", nlg);
            QQMusicManager.getInstance().startRequest(payload, command, qqMusicCallback);
            return;
        }
        SystemIntentCommand intentCommand = new SystemIntentCommand(0, 0, nlg, command, payload,
                MUSIC_PACKAGE, "", false);
        String json = new Gson().toJson(intentCommand);
        LogUtils2.i(TAG, "music command: " + json);
        SystemAppBridge.getInstance().execute(json, null);
    }

    private final QQMusicCallback qqMusicCallback = new QQMusicCallback() {
        @Override
        public void notifyStatus(String packageName, int code) {
            EventDispatcher.getInstance().onResponseForFailure("qqmusic_" + code);
        }

        @Override
        public void notifyResult(String packageName, Bundle bizData, String nlgText, String nlgType) {
            if (!TextUtils.isEmpty(nlgText)) {
                EventDispatcher.getInstance().requestNlg(nlgText, true);
            }
            EventDispatcher.getInstance().onRespone("success");
        }
    };
}
