/*
 * Chooses the audio stream for TTS and reads recording state through AudioManager parameter
 * strings. getTtsStreamType resolves the assistant stream once by reflection and caches it, but
 * returns STREAM_MUSIC while a headset is ready or the SDK feature check passes. Recording queries
 * send a key to getParameters and parse the key=value or semicolon-separated reply.
 * getActiveRecordingPackages falls back to AudioRecordingConfiguration when no package string
 * comes back. The remaining helpers force the volume control stream through a hidden method and
 * query a named audio feature.
 */
package com.vivo.agent.base.util;

import android.content.Context;
import android.media.AudioFeatures;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.text.TextUtils;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.bluetooth.BaseBluetoothManager;
import com.vivo.agent.base.sdk.SdkVersionCheck;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AudioConfigUtil {

    /**
     * -1 means not yet resolved. After the first call with a non-null context, it holds
     * STREAM_ASSISTANT or STREAM_MUSIC for the life of the process.
     */
    private static int ttsStreamType = -1;

    public static int getTtsStreamType(Context context){
        if(ttsStreamType == -1 && context != null){
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            try {
                // The field is read reflectively, so a platform without it lands in the catch and
                // caches STREAM_MUSIC.
                Field ttsStreamTypeField = AudioManager.class.getField("STREAM_ASSISTANT");
                ttsStreamType = ttsStreamTypeField.getInt(mAudioManager);
            } catch (Exception e) {
                LogUtils.w("AudioUtils", "getTtsStreamType error, use default streamType " + AudioManager.STREAM_MUSIC);
                ttsStreamType = AudioManager.STREAM_MUSIC;
            }
        }
        // This override is checked on every call and never changes the cache.
        if (BaseBluetoothManager.getInstance().isHeadsetReady() || SdkVersionCheck.isFeatureSupported()) {
            return AudioManager.STREAM_MUSIC;
        } else {
            return ttsStreamType;
        }
    }

    /**
     * 是否在使用默认的TTS音频流
     */
    public static boolean isTtsStreamDefault(Context context){
        // True when no override applies. If reflection fell back to STREAM_MUSIC, both sides are
        // STREAM_MUSIC and this is always true. With a null context and nothing cached, both sides
        // are -1 unless an override returns STREAM_MUSIC.
        return getTtsStreamType(context) == ttsStreamType;
    }


    /**
     * 获取tts流的最大声
     */
    public static int getTtsMaxVolume(Context context){
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return mAudioManager.getStreamMaxVolume(getTtsStreamType(context));
    }

    /**
     * 获取指定音频流当前的音量值
     */
    public static int getStreamVolume2(Context context, int streamType){
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return mAudioManager.getStreamVolume(streamType);
    }

    public static boolean isRecordingActive(Context context) {
        String result = getAudioParameters(context, "check_recording_active_state");
        // getParameters echoes the key with its value, so only the exact string key=true counts.
        // Null or any other value gives false.
        boolean recordAct = "check_recording_active_state=true".equals(result);
        LogUtils.d("AudioUtils", "checkRecodingActiveState value is " + result + ", result " + recordAct);
        return recordAct;
    }

    public static boolean isRecordingOpen(Context context) {
        String result = getAudioParameters(context, "check_recording_open_state");
        boolean recordOpen = "check_recording_open_state=true".equals(result);
        LogUtils.d("AudioUtils", "checkRecodingOpenState value is " + result + ", result " + recordOpen);
        return recordOpen;
    }

    public static boolean hasActiveRecording(Context context) {
        return isRecordingActive(context);
    }

    public static String getActiveRecordingPkgStr(Context context) {
        String pkgs = getAudioParameters(context, "get_active_recording_pkg");
        LogUtils.d("AudioUtils", "getPkgRecordingStr pkgs is : " + pkgs);
        return pkgs;
    }

    public static List<String> getActiveRecordingPkgs(Context context) {
        String pkgStr = getActiveRecordingPkgStr(context);
        List<String> pkgs = null;
        if (!TextUtils.isEmpty(pkgStr)) {
            // split drops trailing empty pieces but keeps inner ones: a;;b; gives [a, "", b]. A
            // null or empty reply yields null, not an empty list.
            String[] pkgArr = pkgStr.split(";");
            pkgs = new ArrayList<>(Arrays.asList(pkgArr));
        }
        LogUtils.d("AudioUtils", "getPkgRecording pkgs is : " + pkgStr);
        return pkgs;
    }

    public static String getOpenRecordingPkgStr(Context context) {
        String pkgs = getAudioParameters(context, "get_open_recording_pkg");
        LogUtils.d("AudioUtils", "getPkgOpenRecordingStr pkgs is : " + pkgs);
        return pkgs;
    }

    public static List<String> getOpenRecordingPkgs(Context context) {
        String pkgStr = getOpenRecordingPkgStr(context);
        List<String> pkgs = null;
        if (!TextUtils.isEmpty(pkgStr)) {
            String[] pkgArr = pkgStr.split(";");
            pkgs = new ArrayList<>(Arrays.asList(pkgArr));
        }

        LogUtils.d("AudioUtils", "getPkgOpenRecording pkgs is : " + pkgStr);
        return pkgs;
    }

    public static void setAudioParameters(Context context, String keyValuePairs) {
        if (!TextUtils.isEmpty(keyValuePairs) && null != context) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setParameters(keyValuePairs);
        }
    }

    public static String getAudioParameters(Context context, String keys) {
        if (!TextUtils.isEmpty(keys) && null != context) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return audioManager.getParameters(keys);
        }
        return null;
    }

    public static List<String> getActiveRecordingPackages(AudioManager audioManager) {
        // Returns an empty list when no recording is active. When the parameter reply lists
        // packages, it returns them with null and empty entries removed. Otherwise it returns the
        // client package of each active recording configuration from the given AudioManager.
        List<String> clientPackages = new ArrayList();
        if (isRecordingActive(BaseApplication.Companion.getAppContext())) {
            clientPackages = AudioConfigUtil.getActiveRecordingPkgs(BaseApplication.Companion.getAppContext());
            if (clientPackages == null) {
                List<AudioRecordingConfiguration> arcLists = audioManager.getActiveRecordingConfigurations();
                if (arcLists != null && arcLists.size() > 0) {
                    if (clientPackages == null) {
                        clientPackages = new ArrayList();
                    }
                    for (AudioRecordingConfiguration arc : arcLists) {
                        clientPackages.add(SpecialStateBaseUtil.getClientPackageName(arc));
                    }
                }
            } else {
                clientPackages.removeAll(Collections.singleton(null));
                clientPackages.removeAll(Collections.singleton(""));
            }
        }
        return clientPackages;
    }

    public static List<String> getOpenRecordingPackages(AudioManager audioManager) {
        List<String> clientPackages = new ArrayList();
        if (isRecordingOpen(BaseApplication.Companion.getAppContext())) {
            // This variant has no fallback, so an open state with an empty package reply returns
            // null.
            clientPackages = AudioConfigUtil.getOpenRecordingPkgs(BaseApplication.Companion.getAppContext());
            if (!CollectionUtils.isEmpty(clientPackages)) {
                clientPackages.removeAll(Collections.singleton(null));
                clientPackages.removeAll(Collections.singleton(""));
            }
        }
        return clientPackages;
    }

    public static void setForceVolumeControlStream(AudioManager audioManager, int mUseVolWithCmd) {
        try {
            // forceVolumeControlStream is a hidden method looked up by reflection. Any failure is
            // logged, and the call then has no effect.
            Method forceVolMethod = AudioManager.class.getDeclaredMethod("forceVolumeControlStream", int.class);
            forceVolMethod.setAccessible(true);
            forceVolMethod.invoke(audioManager, mUseVolWithCmd);
        } catch (Exception e) {
            LogUtils.e("AudioUtils","forceVolumeControlStream: ", e);
        }
    }

    public static boolean isAudioFeatureEnabled(String feature) {
        // The query asks for the feature's state, with false as the placeholder value. The reply
        // is parsed back into tag parameters, and its state is read only when return equals
        // VALUE_OK; otherwise the result is false.
        AudioFeatures.TagParameters queryParams = new AudioFeatures.TagParameters(feature);
        queryParams.put("state", false);

        AudioFeatures audioFeatures = new AudioFeatures(BaseApplication.Companion.getAppContext(), null, null);
        AudioFeatures.TagParameters resultParams = new AudioFeatures.TagParameters(audioFeatures.getAudioFeature(queryParams.toString(),
                    null));
        if (AudioFeatures.VALUE_OK.equals(resultParams.get("return"))) {
            return resultParams.getBoolean("state", false);
        }
        return false;
    }
}
