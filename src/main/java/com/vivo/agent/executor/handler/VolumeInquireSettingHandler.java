/*
 * Answers a voice query for a stream's volume, spoken and shown as a text card on a 0–10 scale.
 * The stream comes from the "source" payload (media, alarms, vivoice for the TTS stream, bell) or,
 * with no source, from whether music is playing. STREAM_MUSIC is read through reflected
 * AudioFeatures calls when initDeltaSupport found support, and through AudioManager otherwise.
 * When the screen is not locked, the current volume is written back with FLAG_SHOW_UI so the
 * system volume panel appears.
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.media.AudioFeatures;
import android.media.AudioManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.AudioConfigUtil;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.util.LogUtils2;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 音量查询
 *
 */
public class VolumeInquireSettingHandler extends AbsSettingHandler {
    private static final String TAG = "VolumeInquireHandler";
    /**
     * Not reset between queries, so a source that matches no case reuses the previous query's
     * stream.
     */
    private int streamType = -1;
    private AudioManager audioManager;
    private boolean supportDeltaStreamVolume = false;
    private AudioFeatures audioFeatures;
    public VolumeInquireSettingHandler(Context context) {
        super(context);
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        audioFeatures = new AudioFeatures(appContext,null,null);
        initDeltaSupport();
    }

    @Override
    public void handleCommand(String content) {
        IntentCommand resultData = new Gson().fromJson(content, IntentCommand.class);
        String source = resultData.getPayload().get("source");
        int streamTTS = AudioConfigUtil.getTtsStreamType(AgentApplication.getContext()); //tts音量
        boolean isMusicPlay = isMusicPlaying();
        resultData.getNlg();
        if (TextUtils.isEmpty(source)) {//source为空，如果在播放音乐则取多媒体音量，否则取铃声
            if (isMusicPlay) {
                streamType = AudioManager.STREAM_MUSIC;
            } else {
                streamType = AudioManager.STREAM_RING;
            }
        } else {
            // "alarms":"闹钟"  "bell":"铃声" "vivoice":"HHH"  "media":"媒体"
            int value = -1;
            // The first switch maps source names to codes and the second maps the codes to
            // streams; a source outside both leaves streamType unchanged.
            switch (source) {
                case "media":
                    value = 2;
                    break;
                case "alarms":
                    value = 0;
                    break;
                case "vivoice":
                    value = 3;
                    break;
                case "bell":
                    value = 1;
                    break;
            }
            switch (value) {
                case 2:// "media":"媒体":
                    streamType = AudioManager.STREAM_MUSIC;
                    break;
                case 0:// "alarms":"闹钟":
                    streamType = AudioManager.STREAM_ALARM;
                    break;
                case 3:// "vivoice":"HHH":
                    streamType = streamTTS;
                    break;
                case 1:// "bell":"铃声":
                    streamType = AudioManager.STREAM_RING;
                    break;
            }
        }
        // Example: level 7 of 15 gives 4.67, which is rounded down to 4; level 1 of 15 gives 0.67,
        // which is rounded up to 1, so any audible level reports at least 1.
        float volumeRatio = getVolume(streamType) * 10.0f / getMaxVolume(streamType);
        int NowVolume = (int) (volumeRatio < 1 ? Math.ceil(volumeRatio) : Math.floor(volumeRatio));
        // 点击查询音量，设置为当前值
        if (!SpecialStateBaseUtil.checkLockScreen(appContext)) {
            // Writing back the unchanged level with FLAG_SHOW_UI only displays the system volume
            // panel.
            setVolume(streamType, getVolume(streamType));
        }
        String answerText = appContext.getString(R.string.setting_volume_value, NowVolume + "");
        EventDispatcher.getInstance().requestNlg(answerText, true);
        AnswerCardData cardData = new AnswerCardData(answerText);
        EventDispatcher.getInstance().requestCardView(cardData);
        EventDispatcher.getInstance().onRespone("success");
    }

    private void setVolume(int streamType,int volume) {
        // Music with delta support goes through the reflected AudioFeatures setter; every other
        // case uses AudioManager.
        if (AudioManager.STREAM_MUSIC == streamType && supportDeltaStreamVolume) {
            setMusicVolume(volume, AudioManager.FLAG_SHOW_UI);
        } else {
            audioManager.setStreamVolume(streamType,volume, AudioManager.FLAG_SHOW_UI);
        }
    }

    private void setMusicVolume(int progress, int flags){
        LogUtils2.info(TAG, "setMusicVolume: " + progress);
        try {
            Method method = AudioFeatures.class.getMethod("setDeltaStreamVolume", int.class, int.class, int.class);
            method.invoke(audioFeatures, AudioManager.STREAM_MUSIC, progress, flags);
        } catch (Exception e) {
            LogUtils2.info(TAG, "error to setStreamVolumeDelta : ", e);
        }
    }

    /**
     * Music with delta support is read in the AudioFeatures range, so it must be paired with
     * getMaxVolume from the same class for the ratio to hold.
     */
    private int getVolume(int streamType) {
        int vol = audioManager.getStreamVolume(streamType);
        if (AudioManager.STREAM_MUSIC== streamType && supportDeltaStreamVolume){
            vol = getMusicVolume();
        }
         return vol;
    }

    private int getMaxVolume(int streamType){
        int maxStreamVolume;
        if (AudioManager.STREAM_MUSIC==streamType && supportDeltaStreamVolume){
            maxStreamVolume = getMusicMaxVolume();
        }else{
            maxStreamVolume = audioManager.getStreamMaxVolume(streamType);
        }
        LogUtils2.debug(TAG, "maxVolume"+maxStreamVolume);
        return maxStreamVolume;
    }

    /**
     * Returns 0 on reflection failure, with no fallback to AudioManager.
     */
    private int getMusicMaxVolume(){
        int max = 0;
        try {
            Method method = AudioFeatures.class.getMethod("getDeltaStreamVolumeMax",int.class);
            Object object = method.invoke(audioFeatures, AudioManager.STREAM_MUSIC);
            max = (Integer) object;
        } catch (Exception e) {
            LogUtils2.info(TAG, "error to get music maxVolume : ", e);
        }
        return max;
    }

    /**
     * Any failure, including a null result that fails to unbox, yields 0.
     */
    private int getMusicVolume(){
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
     * supportDeltaStreamVolume stays false if the reflected method is missing or throws.
     */
    private void initDeltaSupport(){
        try {
            Method method = AudioFeatures.class.getMethod( "isSupportDeltaStreamVolume" );
            Object object = method.invoke(audioFeatures);
            supportDeltaStreamVolume = (Boolean) object;
        } catch ( Exception e ) {
             LogUtils2.info(TAG, "error to get isSupportDeltaStreamVolume : ", e);
        }
    }

    private boolean isMusicPlaying() {
        return audioManager.isMusicActive();
    }

    @Override
    public void handleCommandWithPayload(String payload, Map<String, String> executionParams) {

    }
}
