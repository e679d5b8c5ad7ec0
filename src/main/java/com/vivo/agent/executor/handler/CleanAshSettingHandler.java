/*
 * Plays an audio clip named in the command payload inside a chat card, raising the TTS stream
 * volume for the playback when needed and restoring it once TTS finishes. handleCommand parses the
 * JSON command; when a Bluetooth headset is ready it only shows a confirmation card, and a later
 * command carrying a confirm key either cancels or turns Bluetooth off, waits up to 3 s for the
 * disable broadcast, and replays the saved lastCommand. handleAudioCommand registers onTtsFinished
 * as a trigger callback and requests the card, and onTtsFinished undoes the volume and speech
 * changes and shows the finish text or animation. Fields set in handleCommand (oldVolume,
 * maxVolume, voiceBroadcastOn, showAnim) are read later in onTtsFinished, so they hold one
 * command's state at a time.
 */
package com.vivo.agent.executor.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AudioConfigUtil;
import com.vivo.agent.base.model.AnimeModel;
import com.vivo.agent.bluetooth.BluetoothTwsManager;
import com.vivo.agent.business.festivalanime.FestivalAnimManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.intentparser.intenttrigger.IntentTriggerManager;
import com.vivo.agent.model.carddata.AnimeCardData;
import com.vivo.agent.model.carddata.ChatCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CleanAshSettingHandler extends AbsSettingHandler {

    private static final String TAG = "ClearAshHandler";

    /**
     * Monitor that handleCommand waits on and bluetoothReceiver notifies when the
     * Bluetooth-disabled broadcast arrives.
     */
    private final Object bluetoothLock = new Object();
    private AudioManager audioManager;
    /**
     * Values captured before playback; onTtsFinished compares against them to decide whether to
     * restore the volume.
     */
    private int oldVolume;
    private int maxVolume;
    private boolean showAnim;
    private boolean voiceBroadcastOn;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Last command that arrived without a confirm key; after a positive confirm it replaces the
     * incoming command for the rest of handleCommand.
     */
    private IntentCommand lastCommand;

    public CleanAshSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String resultString) {
        LogUtils2.debug(TAG, "HandleCommand: " + resultString);
        Gson gson = new Gson();
        IntentCommand command = gson.fromJson(resultString, IntentCommand.class);
        // operation is read from the incoming command, before any replacement by lastCommand
        // below.
        String operation = command.getPayload().get("operation");
        String audio = command.getNlg();
        if (command.getPayload().containsKey("confirm")) {
            if ("1".equals(command.getPayload().get("confirm"))) {
                LogUtils2.debug(TAG, "confirm true");
                // Bluetooth is turned off first, then the receiver for the matching local
                // broadcast is registered, and the thread waits on bluetoothLock.
                ExecutorStatus.getInstance().setBluetoothEnabled(false);
                registerBluetoothReceiver();
                try {
                    synchronized (bluetoothLock) {
                        LogUtils2.debug(TAG, "wait blue tooth disabled");
                        // Blocks this thread for at most 3000 ms; an earlier notifyAll from
                        // bluetoothReceiver ends the wait, and if none comes the flow goes on
                        // after the timeout anyway.
                        bluetoothLock.wait(3000);
                    }
                } catch (InterruptedException e) {
                    LogUtils2.error(TAG, "", e);
                }
                unregisterBluetoothReceiver();
                LogUtils2.debug(TAG, "tooth disabled");
                // From here on, payload values such as show_anim and audio come from the saved
                // command.
                command = lastCommand;
            } else {
                LogUtils2.debug(TAG, "confirm false");
                EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.select_cancel));
                EventDispatcher.getInstance().onRespone("success");
                return;
            }
        } else {
            // Saved so that a later confirm reply can replay this request.
            lastCommand = command;
        }

        // "close" only shows the NLG text and succeeds; no audio is played and no volume is
        // touched.
        if ("close".equals(operation)) {
            EventDispatcher.getInstance().requestDisplay(audio);
            EventDispatcher.getInstance().onRespone("success");
        } else {
            // With a headset ready, only the confirmation card is shown and the method returns
            // before any volume change and without an onRespone call; the answer is handled by the
            // confirm branch above.
            if (BluetoothTwsManager.initHandler().isHeadsetReady()) {
                AppLaunchUtil2.showConfirmCard(command.getIntent(), "", appContext.getString(R.string.setting_clear_ash_bluetooth));
                return;
            }
            showAnim = "1".equals(command.getPayload().get("show_anim"));
            if (audioManager == null) {
                audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            }
            maxVolume = audioManager.getStreamMaxVolume(AudioConfigUtil.getTtsStreamType(appContext));
            oldVolume = audioManager.getStreamVolume(AudioConfigUtil.getTtsStreamType(appContext));
            voiceBroadcastOn = (Boolean) AgentPreferences.getDefaultValue("voice_broadcast", true);
            LogUtils2.debug(TAG, showAnim + " " + voiceBroadcastOn + " " + oldVolume);
            // A muted stream or voice broadcast being off forces the TTS stream to half its
            // maximum using integer division, e.g. a maximum of 15 gives 7; speech is also
            // switched on when broadcast was off.
            if (oldVolume == 0 || !voiceBroadcastOn) {
                audioManager.setStreamVolume(AudioConfigUtil.getTtsStreamType(appContext), maxVolume / 2, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                if (!voiceBroadcastOn) {
                    SmartVoiceManager.getInstance().setSpeechEnabled(true);
                }
            }
            // The command's NLG is passed as the warning, which requestChatCard speaks only when
            // the audio file URL is empty.
            handleAudioCommand(command, command.getNlg());
        }
    }

    @Override
    public void handleCommandWithPayload(String intent, Map<String, String> payload) {

    }

    /**
     * 播放清灰音频并展示卡片
     *
     * @param command 指令
     */
    private void handleAudioCommand(IntentCommand command, String warning) {
        // The audio payload is itself a JSON string; only its fileUrl member is used, and a
        // missing or non-JSON value makes the parse throw.
        String audioResult = command.getPayload().get("audio");
        JsonObject result = new JsonParser().parse(audioResult).getAsJsonObject();
        SmartVoiceManager.getInstance().setFromSendButton(false);
        registerEditReceiver();
        // onTtsFinished is registered before the card and NLG are requested, so it is in place
        // when playback ends.
        IntentTriggerManager.getInstance().initTriggerRunnable(this::onTtsFinished, 1);
        // query and appPkg are null here and history saving is off, so only the audio URL or the
        // warning text drives the card.
        requestChatCard(result.get("fileUrl").getAsString(), null, null, warning, false);
        EventDispatcher.getInstance().onRespone("success");
    }

    private void onTtsFinished() {
        LogUtils2.debug(TAG, "tts complete  isTts Interrupt: " + AgentServiceManager.getInstance().isTtsInterrupted());
        // Uses the same test as the setup in handleCommand, so only changes made there are undone.
        if (oldVolume == 0 || !voiceBroadcastOn) {
            if (!voiceBroadcastOn) {
                SmartVoiceManager.getInstance().setSpeechEnabled(false);
            }
            int volumeNow = audioManager.getStreamVolume(AudioConfigUtil.getTtsStreamType(appContext));
            LogUtils2.debug(TAG, "volumeNow: " + volumeNow + " oldVolume: " + oldVolume + " max: " + maxVolume);
            // Restores the old volume only if the stream is still at the value set earlier; e.g.
            // maximum 15 and old volume 0 give 7, so a user change to 10 during playback is kept.
            if (volumeNow == maxVolume / 2) {
                audioManager.setStreamVolume(AudioConfigUtil.getTtsStreamType(appContext), oldVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }
        // The finish text, and the finish animation when showAnim is set, appear only when TTS ran
        // to its end; an interrupted TTS stops the running animation.
        if (!AgentServiceManager.getInstance().isTtsInterrupted()) {
            EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_clear_ash_finish));
            if (showAnim) {
                TaskExecutor.getInstance().scheduleOnMain(CleanAshSettingHandler::showFinishAnime);
            }
        } else {
            FestivalAnimManager.getInstance().stopAnim();
        }
        // The edit-view receiver is registered only for the time between handleAudioCommand and
        // this callback.
        unregisterEditReceiver();
    }


    /**
     * 请求聊天卡片
     */
    private void requestChatCard(String fileUrl, String query, String appPkg, String showText, boolean needSaveHistory) {
        LogUtils2.debug(TAG, "requestChatCardView: " + showText);
        // A non-empty file URL is spoken as audio by URI; the text is spoken only when there is no
        // URL.
        if (!TextUtils.isEmpty(fileUrl)) {
            Uri uri = Uri.parse(fileUrl);
            if (uri != null) {
                EventDispatcher.getInstance().requestNlg(uri);
            }
        } else if (!TextUtils.isEmpty(showText)) {
            EventDispatcher.getInstance().requestNlg(showText, true);
        }
        // A non-empty app package stops the current speech session before the card is shown.
        if (!TextUtils.isEmpty(appPkg)) {
            SpeechManager.getInstance().onStopByUser();
        }
        ChatCardData chatCardData = new ChatCardData(fileUrl, query, appPkg,
                needSaveHistory, showText);

        // With showAnim, the card carries a one-item animation list built with type 2; without it
        // the plain card is requested.
        if (showAnim) {
            AnimeModel animeModel = FestivalAnimManager.getInstance().createAnim(2);
            List<AnimeModel> list = new ArrayList<>();
            list.add(animeModel);
            AnimeCardData animCardData = new AnimeCardData(list, false);
            chatCardData.setFestivalAnimeModel(animCardData);
            EventDispatcher.getInstance().requestCardView(chatCardData);
        } else {
            EventDispatcher.getInstance().requestCardView(chatCardData);
        }
    }

    /**
     * 显示动画
     */
    private static void showFinishAnime() {
        AnimeModel animeModel = FestivalAnimManager.getInstance().createAnim(3);
        FestivalAnimManager.getInstance().showAnim(animeModel);
    }

    /**
     * Reacts only to the edit-view-click action, and only while registerEditReceiver has it
     * registered during playback.
     */
    private BroadcastReceiver editViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "action.edit.view.click".equals(intent.getAction())) {
                LogUtils2.debug(TAG, "click edit view  ");
                SmartVoiceManager.getInstance().isSpeaking();
            }
        }
    };

    /**
     * The LocalBroadcastManager is created lazily and shared by both receivers' register and
     * unregister calls.
     */
    private void registerEditReceiver() {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.edit.view.click");
        localBroadcastManager.registerReceiver(editViewReceiver, intentFilter);
    }

    private void unregisterEditReceiver() {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        }
        localBroadcastManager.unregisterReceiver(editViewReceiver);
    }

    /**
     * Wakes the thread waiting in handleCommand once the Bluetooth-disabled broadcast is received.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "blue_tooth_disable".equals(intent.getAction())) {
                LogUtils2.debug(TAG, "blue tooth disabled ");
                synchronized (bluetoothLock) {
                    bluetoothLock.notifyAll();
                }
            }
        }
    };

    private void registerBluetoothReceiver() {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("blue_tooth_disable");
        localBroadcastManager.registerReceiver(bluetoothReceiver, intentFilter);
    }

    private void unregisterBluetoothReceiver() {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        }
        localBroadcastManager.unregisterReceiver(bluetoothReceiver);
    }
}
