/*
 * Handles opening or closing voice broadcast by changing the volume of the TTS audio stream.
 * "open" sets the stream to half its maximum, opens the engine settings screen and shows a tip.
 * "close" mutes the stream and shows an answer card. Any other operation changes nothing, and
 * every call ends with a "success" reply.
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.AudioConfigUtil;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.util.LogUtils;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;

import java.util.Map;

public class JoviVoicePlaySettingHandler extends AbsSettingHandler {
    public final String tag = "VoiceBroadcastHandler";
    private Map<String, String> params;
    private String nlg;
    private String operation;
    private int streamType;
    private AudioManager audioManager;

    public JoviVoicePlaySettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {
        LogUtils.i(tag, "HandleCommand:VoiceBroadcastHandler");
        IntentCommand intentCommand = new Gson().fromJson(command, IntentCommand.class);
        Map<String, String> dataPayload = intentCommand.getPayload();
        this.params = payload;
        this.nlg = intentCommand.getNlg();
        this.operation = dataPayload.get("operation");
        LogUtils.i(tag, "operation = " + operation);
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // The stream type comes from the audio configuration, so the volume changes below affect
        // whichever stream TTS plays on.
        streamType = AudioConfigUtil.getTtsStreamType(AgentApplication.getContext());
        if ("open".equals(operation)) {
            // Integer division rounds down: a maximum of 15 gives 7. FLAG_SHOW_UI shows the system
            // volume panel.
            audioManager.setStreamVolume(streamType, audioManager.getStreamMaxVolume(streamType) / 2, AudioManager.FLAG_SHOW_UI);
            Intent intent = EngineSettingsMainActivity.createIntent(AgentApplication.getContext());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent);
            EventDispatcher.getInstance().requestDisplay(mContext.getString(R.string.setting_sim_open_tips), true);
        } else if ("close".equals(operation)) {
            // Volume 0 is how broadcast is turned off; the settings screen is not opened on this
            // path.
            audioManager.setStreamVolume(streamType, 0, AudioManager.FLAG_SHOW_UI);
            String tip = mContext.getString(R.string.setting_volume_jovi_close);
            EventDispatcher.getInstance().requestCardView(new AnswerCardData(tip));
        }
        // Reached for null or unknown operations as well, so the caller always gets "success".
        EventDispatcher.getInstance().onRespone("success");
    }

    @Override
    public void handleCommand(String command) {

    }
}
