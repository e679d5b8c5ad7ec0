/*
 * Carries out a voice command that mutes, unmutes, raises, lowers or sets the volume of one audio
 * stream or of a group of five streams, then speaks the result and shows a volume card.
 * handleCommand parses the JSON command and resolves streamType and nlgHead from the "source"
 * payload, or from whichever stream is active. It then takes the "mute" branch, or turns "value"
 * into a step count and applies "degree" (up/down) or an absolute set. Reads and writes go through
 * getVolume, getMaxVolume and setVolume2, which route STREAM_MUSIC through reflected AudioFeatures
 * calls when initDeltaSupport found support, and through AudioManager otherwise. streamType,
 * nlgHead and maxVolume are per-command instance state read later by createVolumeCardData, so they
 * must be resolved before any card is shown.
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFeatures;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.CustomManager;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.AudioConfigUtil;
import com.vivo.agent.bluetooth.BluetoothTwsManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.model.carddata.JoviVolumeCardData;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.audio.AudioFocusManager;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 调节音量
 */
public class AdjustVolumeSettingHandler extends AbsSettingHandler {
    private static final String TAG = "VolumeHandler";
    /**
     * Target stream of the current command, or allStreamType for all streams; it is not reset
     * between commands, so a source that matches no case keeps the previous command's stream.
     */
    private int streamType = -1;
    private AudioManager audioManager;
    /**
     * Target level in stream steps derived from the "value" payload; handleCommand resets it to 1
     * step before parsing.
     */
    private int streamVolume = -1;
    /**
     * Maximum of streamType in its own step range; 0 when streamType is the all-streams marker.
     */
    private int maxVolume;
    /**
     * Localized stream label substituted into spoken answers and passed to the volume card.
     */
    private String nlgHead;
    /**
     * Marker meaning all streams; getVolume, getMaxVolume and two checks in handleCommand compare
     * against the literal 2222, so changing it here alone would split those checks.
     */
    private final int allStreamType = 2222;
    /**
     * Set once by initDeltaSupport; when true, STREAM_MUSIC is read and written through
     * AudioFeatures with its own step range instead of AudioManager.
     */
    private boolean supportDeltaStreamVolume = false;
    private AudioFeatures audioFeatures;
    /**
     * TTS output stream, looked up again on every command so that "vivoice" and "you" follow the
     * current configuration.
     */
    private int joviStreamType = -1;

    public AdjustVolumeSettingHandler(Context context) {
        super(context);
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        // audioFeatures must exist before initDeltaSupport runs, because that method invokes a
        // reflected method on it.
        audioFeatures = new AudioFeatures(appContext,null,null);
        initDeltaSupport();
    }

    @Override
    public void handleCommand(String content) {
        // Feature 97 gates the whole command; when it is disallowed only a tip is shown, yet the
        // command is still reported as a success.
        boolean fearureAllowed = CustomManager.getInstance().isFeatureAllowed(97);

        if(!fearureAllowed){
            String text = AgentApplication.getContext().getString(R.string.custom_volume_disable_tip);
            EventDispatcher.getInstance().requestDisplay(text);
            EventDispatcher.getInstance().onRespone("success");
            return;
        }

        // With continuous dialogue on and duplex off, the listening session is stopped before the
        // volume change: the scene is ended if recording is in progress, otherwise a user stop is
        // issued.
        if (!SpeechManager.getInstance().isDuplexEnabled() && SpeechManager.getInstance().isContinuousDialogueEnabled()){
            if (SmartVoiceManager.getInstance().isRecording()){
                SpeechManager.getInstance().endScene();
            }else {
                SpeechManager.getInstance().onStopByUser();
            }
        }
        // Payload keys read below: source picks the stream, degree is "up" or "down", value is a
        // 0–10 level, and a non-empty mute takes the mute branch.
        IntentCommand resultData = new Gson().fromJson(content, IntentCommand.class);
        Map<String,String> payload = resultData.getPayload();
        LogUtils2.info(TAG, "HandleCommand: " + content);
        String nlgAnswer = resultData.getNlg();
        String source = payload.get("source");
        String degree = payload.get("degree");
        String valueData = payload.get("value");
        String muteData = payload.get("mute");
        joviStreamType = AudioConfigUtil.getTtsStreamType(AgentApplication.getContext());

        if (TextUtils.isEmpty(source)) {//source 为空则表示未指定流类型，使用正在播放流
            // getActiveStreamHead also assigns streamType as a side effect, starting from
            // STREAM_MUSIC and switching to the cloud-ready or active stream.
            nlgHead = getActiveStreamHead(AudioManager.STREAM_MUSIC,
                    appContext.getString(R.string.setting_vloume_media));
        } else {
            // "alarms":"闹钟"  "bell":"铃声" "vivoice":"HHH"  "media":"媒体"  "all":"全部"
            switch (source) {
                case "media":
                    nlgHead = appContext.getString(R.string.setting_vloume_media);
                    streamType = AudioManager.STREAM_MUSIC;
                    break;
                case "alarms":
                    nlgHead = appContext.getString(R.string.setting_vloume_alarm);
                    streamType = AudioManager.STREAM_ALARM;
                    break;
                case "notification":
                    nlgHead = appContext.getString(R.string.setting_vloume_notification);
                    streamType = AudioManager.STREAM_NOTIFICATION;
                    break;
                case "vivoice":
                    nlgHead = appContext.getString(R.string.setting_vloume_jovi);
                    streamType = joviStreamType;
                    break;
                case "bell":
                    nlgHead = appContext.getString(R.string.setting_vloume_ring);
                    streamType = AudioManager.STREAM_RING;
                    break;
                case "all":
                    nlgHead = appContext.getString(R.string.setting_vloume_all);
                    streamType = allStreamType;
                    break;
                // "you" resolves like an empty source, except that the default stream is the TTS
                // stream rather than music.
                case "you":
                    nlgHead = getActiveStreamHead(joviStreamType,
                            appContext.getString(R.string.setting_vloume_jovi));
                    break;
                // An unmatched source leaves streamType and nlgHead as the previous command left
                // them.
                default:
                    break;
            }
        }
        // For the all-streams marker this is 0, so the percentage arithmetic below is only used on
        // single-stream paths.
        maxVolume = getMaxVolume(streamType);
        // Ring volume is read once here and reused by the notification guard, the ring unmute
        // branch and the all-streams unmute branch.
        int ringVolume = getVolume(AudioManager.STREAM_RING);
        LogUtils2.debug(TAG, "ring volume: " + ringVolume);
        // Notification volume cannot be changed while ring volume is 0, so the user gets a card at
        // 0 and the sound settings page instead of a volume change.
        if (ringVolume == 0 && streamType == AudioManager.STREAM_NOTIFICATION) {
            // 点击调整音量，提示当 通知铃声 被暂停时,无法进行设置
            showVolumeCard(appContext.getString(R.string.setting_volume_notification_cannot_open),0);
            openSoundSettings();
            EventDispatcher.getInstance().onRespone("success");
            return;
        }
        if (!TextUtils.isEmpty(muteData)) {
            // Any non-empty mute other than "0" is treated as a mute request.
            if ("0".equals(muteData)) {// 取消静音
                // 4 is the value of AudioManager.STREAM_ALARM; a muted alarm is raised to one step
                // and the answer is formatted with 10, otherwise it reports the stream as already
                // on.
                if (streamType == 4) {
                    int alarmVolume = getVolume(streamType);
                    LogUtils2.debug(TAG, "alarm volume: " + alarmVolume);
                    if (alarmVolume == 0) {
                        nlgAnswer = appContext.getString(R.string.setting_volume_up_nlg,
                                nlgHead, 10);
                        setVolume2(streamType, 1, 0);
                    } else {
                        nlgAnswer = appContext.getString(R.string.setting_volume_open_over,
                                nlgHead);
                    }
                    openSoundSettings();
                } else if (streamType == joviStreamType) {
                    nlgAnswer = appContext.getString(R.string.setting_sim_open_tips);
                    setVolume2(streamType, 5, 0);
                    Intent intent = EngineSettingsMainActivity.createIntent(AgentApplication.getContext());
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent);
                } else if (streamType == AudioManager.STREAM_NOTIFICATION) {
                    int notification = getVolume(AudioManager.STREAM_NOTIFICATION);
                    LogUtils2.debug(TAG, "notification volume: " + notification);
                    if (notification == 0) {
                        nlgAnswer = appContext.getString(R.string.setting_volume_up_nlg,
                                nlgHead, 10);
                        setVolume2(streamType, 1, 0);
                    } else {
                        nlgAnswer = appContext.getString(R.string.setting_volume_open_over,
                                nlgHead);
                    }
                    openSoundSettings();
                } else if (streamType == AudioManager.STREAM_RING) {
                    LogUtils2.debug(TAG, "ring volume: " + ringVolume);
                    if (ringVolume == 0) {
                        nlgAnswer = appContext.getString(R.string.setting_volume_up_nlg,
                                nlgHead, 10);
                        setVolume2(streamType, 1, 0);
                    } else {
                        nlgAnswer = appContext.getString(R.string.setting_volume_open_over,
                                nlgHead);
                    }
                    openSoundSettings();
                } else if (streamType == AudioManager.STREAM_MUSIC) {
                    int musicVolume = getVolume(AudioManager.STREAM_MUSIC);
                    LogUtils2.debug(TAG, "music volume: " + musicVolume);
                    if (musicVolume == 0) {
                        nlgAnswer = appContext.getString(R.string.setting_volume_up_nlg, nlgHead, 10);
                        setVolume2(AudioManager.STREAM_MUSIC, 1, 0);
                    } else {
                        nlgAnswer = appContext.getString(R.string.setting_volume_open_over, nlgHead);
                    }
                    openSoundSettings();
                } else if (streamType == allStreamType) {
                    // Each of the five streams that reads 0 is raised to one step; streams already
                    // above 0 are left as they are.
                    int soundNumber = getVolume(joviStreamType);
                    int ringNumber = getVolume(AudioManager.STREAM_NOTIFICATION);
                    int musicNumber = getVolume(AudioManager.STREAM_MUSIC);
                    int alarmNumber = getVolume(AudioManager.STREAM_ALARM);
                    nlgAnswer = appContext.getString(R.string.setting_volume_open_over, nlgHead);
                    if (ringVolume == 0) {
                        setVolume2(AudioManager.STREAM_RING, 1, 0);
                    }
                    if (musicNumber == 0) {
                        setVolume2(AudioManager.STREAM_MUSIC, 1, 0);
                    }
                    if (alarmNumber == 0) {
                        setVolume2(AudioManager.STREAM_ALARM, 1, 0);
                    }
                    if (ringNumber == 0) {
                        setVolume2(AudioManager.STREAM_NOTIFICATION, 1, 0);
                    }
                    if (soundNumber == 0) {
                        setVolume2(joviStreamType, 1, 0);
                    }
                    openSoundSettings();
                }
                // For the all-streams marker getVolume returns 0, so the card shows 0 after an
                // all-streams unmute.
                showVolumeCard(nlgAnswer, getVolume(streamType));
            } else {// 静音
                // Muting all streams sets music, ring, alarm, notification and TTS to 0.
                if (streamType == 2222) {
                    nlgAnswer = appContext.getString(R.string.setting_volume_down_nlg,
                            nlgHead, 0);
                    setVolume2(AudioManager.STREAM_MUSIC, 0, 0);
                    setVolume2(AudioManager.STREAM_RING, 0, 0);
                    setVolume2(AudioManager.STREAM_ALARM, 0, 0);
                    setVolume2(AudioManager.STREAM_NOTIFICATION, 0, 0);
                    setVolume2(joviStreamType, 0, 0);
                    showVolumeCard(nlgAnswer, 0);
                } else if (streamType == AudioManager.STREAM_RING) {
                    nlgAnswer = appContext.getString(R.string.setting_mute_open_tips);
                    SettingsSwitchCardData jovimuteCardData = new SettingsSwitchCardData(nlgAnswer, 12, true);
                    EventDispatcher.getInstance().requestCardView(jovimuteCardData);
                    EventDispatcher.getInstance().requestNlg(nlgAnswer,true);
                    ExecutorStatus.getInstance().setRingerSilent(true);
                } else if (streamType == AudioManager.STREAM_MUSIC
                        || streamType == AudioManager.STREAM_ALARM
                        || streamType == AudioManager.STREAM_NOTIFICATION) {
                    nlgAnswer = appContext.getString(R.string.setting_volume_down_nlg, nlgHead, 0);
                    setVolume2(streamType, 0, 0);
                    showVolumeCard(nlgAnswer, 0);
                }
            }
            EventDispatcher.getInstance().onRespone("success");
            return;
        }
        // Without a "value", up and down move by this single step, and an absolute set targets
        // level 1.
        streamVolume = 1;//默认1步进
        float valueData1 = 0;
        // 卡片显示的音量值
        int volume = 0;
        if (!TextUtils.isEmpty(valueData)) {
            // An unparseable value falls back to 0 instead of aborting the command.
            try {
                valueData1 = Float.parseFloat(valueData);
            } catch (Exception e) {
                valueData1 = 0f;
            }
            // Values are tenths of the maximum, so only 0 through 10 are accepted; anything
            // outside gets an error reply and ends the command.
            if (valueData1 < 0 || valueData1 > 10) {
                // 点击"调整音量至150%"的响应
                String question = appContext.getString(R.string.setting_adjust_error_tips);
                String answerNlg = appContext.getString(R.string.setting_adjust_error_tips_nlg);
                EventDispatcher.getInstance().requestNlg(answerNlg,true);
                EventDispatcher.getInstance().requestContentDisplay(question);
                EventDispatcher.getInstance().onRespone("success");
                return;
            }
            if (streamType == joviStreamType
                    || streamType == AudioManager.STREAM_ALARM
                    || streamType == AudioManager.STREAM_RING
                    || streamType == AudioManager.STREAM_MUSIC
                    || streamType == AudioManager.STREAM_NOTIFICATION) {
                // Converts tenths to steps: with max 15 and value 3, 4.5 rounds to 5; with value
                // 0.5, 0.75 is rounded up to 1, so any positive value gives at least one step.
                float tempValue = maxVolume * valueData1 / 10;
                LogUtils2.debug(TAG, "tempValue: " + tempValue);
                if (tempValue < 1) {
                    streamVolume = (int) Math.ceil(tempValue);
                } else {
                    streamVolume = Math.round(tempValue);
                }
            }
            if (streamType != allStreamType) {
                int vola = getVolume(streamType);
                LogUtils2.info(TAG, "pre val: " + vola + "; valueData: " + valueData1 + ", mStreamVolume: " + streamVolume);
                // The high-volume warning applies only when music is being raised to at least 90%
                // above its current level while a TWS headset is ready or a wired headset is on.
                if (streamVolume > vola && streamType == AudioManager.STREAM_MUSIC
                        && valueData1 >= 9 && (BluetoothTwsManager.initHandler().isHeadsetReady()
                        || audioManager.isWiredHeadsetOn())) { // 大于等于90%，且打开多媒体音量超过当前数值时提醒可能过大
                    nlgAnswer = appContext.getString(R.string.setting_volume_music_up_nlg);
                }
            }
        }
        if (!TextUtils.isEmpty(degree)) { // 音量调大或调小一点
            // Current level of the target stream; 0 for the all-streams marker, which is why the
            // all-streams paths skip the min/max guards.
            int type = getVolume(streamType);
            if (degree.equals("down")) {// 固定增量
                if (streamType != allStreamType && type <= 0) {
                    nlgAnswer = appContext.getString(R.string.setting_volume_min, nlgHead);
                    showVolumeCard(nlgAnswer, 0);
                    EventDispatcher.getInstance().onRespone("success");
                    return;
                }
                if (streamType == 2222) {// 全部
                    nlgAnswer = appContext.getString(R.string.setting_volume_all_down_nlg,
                            nlgHead, (int) valueData1 * 10);
                    // Each stream is lowered by value tenths of its own maximum, so streams with
                    // different ranges drop by the same fraction.
                    setVolume2(AudioManager.STREAM_MUSIC, decreasedVolume(AudioManager.STREAM_MUSIC, valueData1), 0);
                    setVolume2(AudioManager.STREAM_RING, decreasedVolume(AudioManager.STREAM_RING, valueData1), 0);
                    setVolume2(AudioManager.STREAM_ALARM, decreasedVolume(AudioManager.STREAM_ALARM, valueData1), 0);
                    setVolume2(AudioManager.STREAM_NOTIFICATION, decreasedVolume(AudioManager.STREAM_NOTIFICATION, valueData1), 0);
                    setVolume2(joviStreamType, decreasedVolume(joviStreamType, valueData1), 0);
                } else {
                    // Example: max 15, current 10, one step: volume 9, res = round(90/15) = 6,
                    // spoken as 60.
                    volume = type - streamVolume;
                    volume = volume > 0 ? volume : 0;
                    int res = Math.round((float) (volume * 10) / maxVolume);
                    // res is an int, so this test means res == 0; with max 100, a result of 4
                    // gives round(0.4) = 0, and the volume is forced to 0.
                    if (streamType == AudioManager.STREAM_MUSIC && res < 0.5) {
                        //多媒体音量最低0会静音，小于0.5做0处理
                        res = 0;
                        volume = 0;
                    }
                    LogUtils2.debug(TAG, "down val: " + volume + ", down res: " + res);
                    setVolume2(streamType, volume, 0);
                    nlgAnswer = appContext.getString(R.string.setting_volume_down_nlg,
                            nlgHead, res * 10);
                }
            } else if (degree.equals("up")) {// 固定增量
                // Streams with type 0 or below, including an unresolved -1, are not raised at all.
                if (streamType > 0) {
                    if (streamType != allStreamType && type >= maxVolume) {
                        nlgAnswer = appContext.getString(R.string.setting_volume_max, nlgHead);
                        showVolumeCard(nlgAnswer, getVolume(streamType));
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    if (streamType == allStreamType) {
                        nlgAnswer = appContext.getString(R.string.setting_volume_all_up_nlg,
                                nlgHead, (int) valueData1 * 10);
                        setVolume2(AudioManager.STREAM_MUSIC, increasedVolume(AudioManager.STREAM_MUSIC, valueData1), 0);
                        setVolume2(AudioManager.STREAM_RING, increasedVolume(AudioManager.STREAM_RING, valueData1), 0);
                        setVolume2(AudioManager.STREAM_ALARM, increasedVolume(AudioManager.STREAM_ALARM, valueData1), 0);
                        setVolume2(AudioManager.STREAM_NOTIFICATION, increasedVolume(AudioManager.STREAM_NOTIFICATION, valueData1), 0);
                        setVolume2(joviStreamType, increasedVolume(joviStreamType, valueData1), 0);
                    } else {
                        volume = streamVolume + type;
                        volume = volume < maxVolume ? volume : maxVolume;
                        int res = Math.round((float) (volume * 10) / maxVolume);
                        // res is an int, so this means res == 10; with max 100, a result of 96
                        // rounds to 10 and the volume jumps to 100.
                        if (streamType == AudioManager.STREAM_MUSIC && res > 9.5) {
                            //多媒体按键为9或者10，直接到最大值
                            volume = maxVolume;
                            res = 10;
                        }
                        LogUtils2.debug(TAG, "up val: " + volume + ", up res: " + res);
                        setVolume2(streamType, volume, 0);
                        nlgAnswer = appContext.getString(R.string.setting_volume_up_nlg,
                                nlgHead, res * 10);
                    }
                }
            }
        } else {
            // Without a degree, "value" is an absolute level; the all-streams path uses
            // volumeDelta, which returns a level rather than an offset.
            nlgAnswer = appContext.getString(R.string.setting_volume_turn_to_nlg, nlgHead, (int) valueData1 * 10);
            if (streamType == allStreamType) {
                setVolume2(AudioManager.STREAM_MUSIC, volumeDelta(AudioManager.STREAM_MUSIC, valueData1), 0);
                setVolume2(AudioManager.STREAM_RING, volumeDelta(AudioManager.STREAM_RING, valueData1), 0);
                setVolume2(AudioManager.STREAM_ALARM, volumeDelta(AudioManager.STREAM_ALARM, valueData1), 0);
                setVolume2(AudioManager.STREAM_NOTIFICATION, volumeDelta(AudioManager.STREAM_NOTIFICATION, valueData1), 0);
                setVolume2(joviStreamType, volumeDelta(joviStreamType, valueData1), 0);
            } else {
                int vola = getVolume(streamType);
                // When the stream is already at the requested level and that level is the maximum
                // or 0, the command reports max or min instead of writing the same value again.
                if (streamVolume == vola && streamVolume == maxVolume) {
                    nlgAnswer = appContext.getString(R.string.setting_volume_max, nlgHead);
                    showVolumeCard(nlgAnswer, maxVolume);
                    EventDispatcher.getInstance().onRespone("success");
                    return;
                } else if (streamVolume == vola && streamVolume == 0) {
                    nlgAnswer = appContext.getString(R.string.setting_volume_min, nlgHead);
                    showVolumeCard(nlgAnswer, 0);
                    EventDispatcher.getInstance().onRespone("success");
                    return;
                }
                if (streamType > 0) {
                    setVolume2(streamType, streamVolume, 0);
                    nlgAnswer = appContext.getString(R.string.setting_volume_turn_to_nlg,
                            nlgHead, (int) valueData1 * 10);
                    volume = streamVolume;
                }
            }
        }
        // volume stays 0 on the all-streams paths and on the up path for non-positive stream
        // types, so the card then shows 0.
        showVolumeCard(nlgAnswer, volume);
        EventDispatcher.getInstance().onRespone("success");
    }



    /**
     * Lowers by value tenths of this stream's maximum, with the same rounding as handleCommand,
     * floored at 0: max 15, current 8, value 2 gives 3 steps and returns 5.
     */
    private int decreasedVolume(int streamType, float targetVolume) {
        int currentVolume = getVolume(streamType);
        float targetVolum = targetVolume * getMaxVolume(streamType) / 10;
        return Math.max(0, currentVolume - (targetVolum < 1 ? (int) Math.ceil(targetVolum) : Math.round(targetVolum)));
    }

    /**
     * The same step conversion as decreasedVolume, added to the current level and capped at this
     * stream's maximum.
     */
    private int increasedVolume(int streamType, float targetVolume) {
        int currentVolume = getVolume(streamType);
        float targetVolum = targetVolume * getMaxVolume(streamType) / 10;
        return Math.min(currentVolume + (targetVolum < 1 ? (int) Math.ceil(targetVolum) : Math.round(targetVolum)), getMaxVolume(streamType));
    }

    /**
     * Returns an absolute level, not an offset: max 7, value 1 gives 0.7, which is rounded up to
     * 1.
     */
    private int volumeDelta(int streamType, float targetVolume) {
        float targetVolum = targetVolume * getMaxVolume(streamType) / 10;
        return targetVolum < 1 ? (int) Math.ceil(targetVolum) : Math.round(targetVolum);
    }

    private void openSoundSettings() { // 打开声音设置页面
        notifyAgent2();
        Intent intent = new Intent();
        intent.setAction("com.android.settings.SOUND_SETTINGS");
        // CLEAR_TASK together with NEW_TASK opens the settings page in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityLauncher.startActivitySafely(appContext, intent);
    }

    /**
     * Exceptions from either path are logged and swallowed, so a failed write leaves the command
     * flow running.
     */
    private void setVolume2(int streamType, int progress, int flags) {
        LogUtils2.debug(TAG, "setVolume() streamType: " + streamType
                + ", progress: " + progress + ", flag: " + flags);
        try {
            if (AudioManager.STREAM_MUSIC == streamType && supportDeltaStreamVolume) {
                setMusicVolume(appContext, audioFeatures, progress, flags);
            } else {
                // The update is posted under STREAM_MUSIC whatever streamType is being set, before
                // the AudioManager write.
                AudioFocusManager.getInstance(appContext).postVolumeUpdate(
                        AudioManager.STREAM_MUSIC, progress);
                audioManager.setStreamVolume(streamType, progress, flags);
            }
        } catch (Exception e) {
            LogUtils2.warn(TAG, "setVolume", e);
        }
    }

    /**
     * Returns 0 for the all-streams marker; for music with delta support it uses the AudioFeatures
     * maximum, falling back to AudioManager when reflection yields -1.
     */
    private int getMaxVolume(int streamType) {
        if (streamType == 2222) {
            return 0;
        }
        int maxVolume;
        if (AudioManager.STREAM_MUSIC == streamType && supportDeltaStreamVolume) {
            maxVolume = getMusicMaxVolume(audioFeatures);
            if (maxVolume == -1) {
                maxVolume = audioManager.getStreamMaxVolume(streamType);
            }
        } else {
            maxVolume = audioManager.getStreamMaxVolume(streamType);
        }
        LogUtils2.debug(TAG, "maxVolume" + maxVolume);
        return maxVolume;
    }

    /**
     * Returns -1 when the reflected call fails or returns null, and callers use that as the signal
     * to fall back to AudioManager.
     */
    public static int getMusicMaxVolume(AudioFeatures audioFeatures){
        int max = -1;
        try {
            Method method = AudioFeatures.class.getMethod("getDeltaStreamVolumeMax",int.class);
            Object object = method.invoke(audioFeatures, AudioManager.STREAM_MUSIC);
            if (object != null) {
                max = (Integer) object;
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "error to get music maxVolume : ", e);
        }
        return max;
    }

    /**
     * Posts the level to AudioFocusManager before the reflected write; a missing method or
     * invocation error is logged and nothing is set.
     */
    public static void setMusicVolume(Context context, AudioFeatures audioFeatures, int progress, int flags){
        LogUtils2.debug(TAG, "setMusicVolume: " + progress);
        try {
            Method method = AudioFeatures.class.getMethod("setDeltaStreamVolume", int.class, int.class, int.class);
            AudioFocusManager.getInstance(context).postVolumeUpdate(
                    AudioManager.STREAM_MUSIC, progress);
            method.invoke(audioFeatures, AudioManager.STREAM_MUSIC, progress, flags);
        } catch (Exception e) {
            LogUtils2.error(TAG, "error to setStreamVolumeDelta : ", e);
        }
    }

    /**
     * A music level of 0 is replaced by the level saved in AudioFocusManager, rescaled from the
     * AudioManager range: saved 6, AudioManager max 15 and delta max 150 give 150*6/15 = 60.
     */
    private int getVolume(int streamType) {
        if (streamType == 2222) {
            return 0;
        }
        int vol = audioManager.getStreamVolume(streamType);
        if (AudioManager.STREAM_MUSIC == streamType) {
            if (supportDeltaStreamVolume) {
                vol = getMusicVolume(audioFeatures);
            }
            if (vol == 0) {
                int maxVolDelta = getMusicMaxVolume(audioFeatures);
                int maxVol = maxVolDelta;
                if (maxVolDelta == -1) {
                    maxVol = audioManager.getStreamMaxVolume(streamType);
                }
                // The multiplication runs before the integer division, so precision is lost only
                // in the final quotient.
                vol = maxVol * AudioFocusManager.getInstance(appContext).getSavedVolume()
                        / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
        }
        return vol;
    }

    /**
     * Returns 0 on any failure, including a null result, whose unboxing throws inside the try.
     */
    public static int getMusicVolume(AudioFeatures audioFeatures){
        int vol = 0;
        try {
            Method method = AudioFeatures.class.getMethod("getDeltaStreamVolume",int.class);
            Object object = method.invoke(audioFeatures, AudioManager.STREAM_MUSIC);
            vol = (Integer) object;
        } catch (Exception e) {
            LogUtils2.info(TAG, "error to get music current volume : ", e);
        }
        return vol;
    }

    /**
     * supportDeltaStreamVolume stays false when the method is absent or the call throws.
     */
    private void initDeltaSupport(){
        try {
            Method method = AudioFeatures.class.getMethod( "isSupportDeltaStreamVolume" );
            Object object = method.invoke(audioFeatures);
            supportDeltaStreamVolume = (Boolean) object;
            LogUtils2.info(TAG, "get isSupportDeltaStreamVolume : " + supportDeltaStreamVolume);
        } catch ( Exception e ) {
            LogUtils2.info(TAG, "error to get isSupportDeltaStreamVolume : ", e);
        }
    }

    /**
     * The parameter nlgHead shadows the field and only the return value carries it out, while
     * streamType is written straight to the field. Cloud readiness forces music first; otherwise
     * alarm, ring and notification are checked in that order for current activity (0 ms
     * look-back), and the passed default is kept if none is active.
     */
    private String getActiveStreamHead(int streamTyp, String nlgHead) {
        streamType = streamTyp;
        try {
            if (SmartVoiceManager.getInstance().isCloudReady()) {
                streamType = AudioManager.STREAM_MUSIC;
                nlgHead = appContext.getString(R.string.setting_vloume_media);
            } else {
                if (AudioSystem.isStreamActive(AudioManager.STREAM_ALARM, 0)) {
                    streamType = AudioManager.STREAM_ALARM;
                    nlgHead = appContext.getString(R.string.setting_vloume_alarm);
                } else if (AudioSystem.isStreamActive(AudioManager.STREAM_RING, 0)) {
                    streamType = AudioManager.STREAM_RING;
                    nlgHead = appContext.getString(R.string.setting_vloume_ring);
                } else if (AudioSystem.isStreamActive(AudioManager.STREAM_NOTIFICATION, 0)) {
                    streamType = AudioManager.STREAM_NOTIFICATION;
                    nlgHead = appContext.getString(R.string.setting_vloume_notification);
                }
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "getActiveStream e", e);
        }

        LogUtils2.debug(TAG, "getActiveStream: " + streamType
                + ", nlgHead: " + nlgHead);
        return nlgHead;
    }

    @Override
    public void handleCommandWithPayload(String payload, Map<String, String> executionParams) {

    }

    /**
     * Speaks the tip, shows the card, and schedules the minimized float window to disappear after
     * 6 seconds.
     */
    private void showVolumeCard(String tips, int volume) {
        EventDispatcher.getInstance().requestNlg(tips, true);
        EventDispatcher.getInstance().requestCardView(createVolumeCardData(tips, volume));
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(6 * 1000, true);
    }


    /**
     * Reads the fields streamType, nlgHead and maxVolume, so it reflects whatever handleCommand
     * resolved for the current command.
     */
    private JoviVolumeCardData createVolumeCardData(String nlg, int value) {
        JoviVolumeCardData data = new JoviVolumeCardData();
        data.setNeedUpdateAnswerText(true);
        data.setStreamType(streamType);
        data.setNlgHead(nlgHead);
        data.setValue(value);
        data.setTitleText(nlg);
        data.setMaxVolume(maxVolume);
        data.setSupportDeltaStreamVolume(supportDeltaStreamVolume);
        LogUtils2.info(TAG, "createVolumeCardData nlg: " + nlg + " value: " + value
                + " type: " + streamType + " head: " + nlgHead + " mMaxvolume: " + maxVolume + " mIsSupportDeltaStreamVolume: " + supportDeltaStreamVolume);
        return data;
    }
}
