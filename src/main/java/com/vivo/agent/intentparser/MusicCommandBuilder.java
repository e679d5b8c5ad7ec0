package com.vivo.agent.intentparser;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.vivo.agent.R;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.systemapp.SystemAppBridge;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.FMRadioCardData;
import com.vivo.agent.model.carddata.MusicCardData;
import com.vivo.agent.model.carddata.RadioCardData;
import com.vivo.agent.request.qqmusic.api.QQMusicCallback;
import com.vivo.agent.request.qqmusic.api.QQMusicManager;
import com.vivo.agent.service.FmRadioManager;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.MusicSourceUtils;
import com.vivo.aivoice.sdk.SystemAppResponseEvent;
import com.vivo.aivoice.sdk.command.SystemIntentCommand;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "music" domain: hands a music command ("music.play_music", "music.play_music_list",
 * "music.switch_mode"...) to the system music app as a system intent command, with the slots plus
 * the session id as payload; the app's answers come back through SystemAppBridge. Commands the
 * QQ Music app takes through its own API (MusicSourceUtils.isQQMusicSupported) go to
 * QQMusicManager, which answers through the callback here.
 * The "broadcast" domain (radio, "broadcast.play_radio") goes to the music app the same way. The
 * music app's answer (SystemAppResponseEvent) becomes the live card: the station's programmes
 * (payload "radio_list") the radio card, whose stations FmRadioManager then walks ("next" while it
 * plays); a programme without a list the single radio card; a song ("song", "singer",
 * "isPlaying", "album_url", "list_type", "songlist", "op_type") the music card. A failure shows
 * the app's "nlgtext" or the music failure text.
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
        AppAnswer answer = new AppAnswer(command, nlg, item.getSessionId());
        FmRadioManager radio = FmRadioManager.getInstance();
        if (command.endsWith(".next") && radio.getRadioCardData() != null) {
            radio.setCommandCallback(new AppAnswer(radio.getRadioCardData().getAction(), nlg, item.getSessionId()));
            radio.playNext();
            return;
        }
        SystemIntentCommand intentCommand = new SystemIntentCommand(0, 0, nlg, command, payload,
                MUSIC_PACKAGE, "", false);
        String json = new Gson().toJson(intentCommand);
        LogUtils2.i(TAG, "music command: " + json);
        SystemAppBridge.getInstance().execute(json, answer);
    }

    /** Turns the music app's answer to one command into its card. */
    private class AppAnswer implements SystemAppBridge.ConnectionCallback {
        private final String command;
        private final String nlg;
        private final String sessionId;

        AppAnswer(String command, String nlg, String sessionId) {
            this.command = command;
            this.nlg = nlg;
            this.sessionId = sessionId;
        }

        @Override
        public void onServiceConnected() {
        }

        @Override
        public void onEvent(String event) {
            LogUtils2.i(TAG, "music app answer: " + event);
            if ("success".equals(event)) {
                EventDispatcher.getInstance().onRespone("success");
                return;
            }
            SystemAppResponseEvent response = null;
            try {
                response = new Gson().fromJson(event, SystemAppResponseEvent.class);
            } catch (JsonParseException e) {
                LogUtils2.w(TAG, "music app answer is not json");
            }
            Map<String, String> payload = response == null || response.getPayload() == null
                    ? new HashMap<>() : response.getPayload();
            String text = TextUtils.isEmpty(payload.get("nlgtext")) ? nlg : payload.get("nlgtext");
            if (response == null || !"success".equals(response.getRes())) {
                EventDispatcher.getInstance().requestDisplay(TextUtils.isEmpty(payload.get("nlgtext"))
                        ? mContext.getString(R.string.notes_music_failed) : payload.get("nlgtext"));
                EventDispatcher.getInstance().onResponseForFailure("failure");
                return;
            }
            FmRadioManager radio = FmRadioManager.getInstance();
            BaseCardData card;
            if (command.startsWith("broadcast.") && payload.containsKey("radio_list")) {
                List<FMRadioCardData.FMRadioItem> stations = new Gson().fromJson(payload.get("radio_list"),
                        new TypeToken<List<FMRadioCardData.FMRadioItem>>() { }.getType());
                FMRadioCardData radioCard = new FMRadioCardData(text, command, stations, payload.get("album_url"));
                radioCard.setIsPlaying(!"false".equals(payload.get("isPlaying")));
                radio.setRadioCardData(radioCard);
                radio.setCurPlayPosition(0);
                card = radioCard;
            } else if (command.startsWith("broadcast.") && radio.getRadioCardData() != null
                    && command.equals(radio.getRadioCardData().getAction())) {
                // A station change of the shown radio card: it now plays the asked station.
                radio.setCurPlayPosition(radio.getTargetPosition());
                card = radio.getRadioCardData();
            } else if (command.startsWith("broadcast.")) {
                radio.setRadioCardData(null);
                card = new RadioCardData(payload.get("content"), payload.get("url"), MUSIC_PACKAGE);
            } else {
                radio.setRadioCardData(null);
                MusicCardData musicCard = new MusicCardData(payload.get("song"), payload.get("singer"),
                        payload.get("album_url"), !"false".equals(payload.get("isPlaying")));
                musicCard.setListType(payload.get("list_type"));
                musicCard.setSonglist(payload.get("songlist"));
                musicCard.setOp_type("1".equals(payload.get("op_type")) ? 1 : 0);
                musicCard.setNlgText(text);
                musicCard.setAction(command);
                card = musicCard;
            }
            card.setSessionId(sessionId);
            EventDispatcher.getInstance().requestCardView(card);
            EventDispatcher.getInstance().requestNlg(text, true);
            EventDispatcher.getInstance().onRespone("success");
        }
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
