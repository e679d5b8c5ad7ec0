/*
 * Online TTS engine that hands synthesis to an HttpService. init merges the module config into the
 * init bundle and creates and initializes the HttpService. start then merges the stored init
 * bundle with the per-call bundle, works out and creates the audio save file, and passes both to
 * the HttpService. stop and destroy both destroy the HttpService. pause, resume, connect,
 * uploadText and getSupportSpeakers do nothing.
 */
package com.vivo.speechsdk.module.ttsonline;

import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.utils.BundleUtils;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.net.INetFactory;
import com.vivo.speechsdk.module.api.tts.ITTSService;
import com.vivo.speechsdk.module.api.tts.TTSServiceListener;
import com.vivo.speechsdk.module.ttsonline.net.HttpService;
import com.vivo.speechsdk.worker.SpeechContext;

import java.io.File;

public class OnlineTTSService implements ITTSService {
    private static final String TAG = "Online_TTSServiceImpl";
    /**
     * web socket service
     */
    private HttpService httpService;

    private TTSServiceListener listener;

    private SpeechContext speechContext;

    private INetFactory netFactory;
    private Bundle initBundle;
    private Bundle configBundle;

    public OnlineTTSService(Bundle configBundle, SpeechContext speechContext) {
        this.speechContext = speechContext;
        this.configBundle = configBundle;

    }

    private void releaseHttpService() {
        if (null != httpService) {
            httpService.destroy();
        }
    }

    @Override
    public void destroy() {
        LogUtil.i(TAG, "user destory");
        releaseHttpService();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public int start(Bundle bundle, TTSServiceListener ttsServiceListener) {
        // Returns 40001 before init, or once the HttpService reports it is not initialized.
        if (null == httpService || !httpService.isInit()) {
            return 40001;
        }
        this.listener = ttsServiceListener;
        //再次调用其实是在更新一遍配置参数
        BundleUtils.merge(bundle, initBundle);

        String audioPath = bundle.getString("key_save_audio_path");
        // A missing encode defaults to 3, which getAudioSuffix maps to ".mp3".
        int audioEncode = bundle.getInt("key_audio_encode", 3);
        if (TextUtils.isEmpty(audioPath)) {
            // With no path given, the default is the context tag followed by "tts/audio/", a
            // millisecond timestamp and the suffix, for example tag + "tts/audio/<millis>.mp3".
            StringBuilder sb = new StringBuilder(speechContext.getTag());
            sb.append("tts").append(File.separator);
            sb.append("audio");
            audioPath = sb.toString();
            audioPath += File.separator;
            audioPath += System.currentTimeMillis();
            audioPath += getAudioSuffix(audioEncode);
            LogUtil.d(TAG, "save audio path | " + audioPath);
        } else {
            try {
                String suffix = getAudioSuffix(audioEncode);
                // The suffix is added only to paths that don't end in a separator and lack it
                // already: "a/b/out" with encode 0 becomes "a/b/out.pcm".
                if (audioPath.charAt(audioPath.length() - 1) != File.separatorChar) {
                    if (!audioPath.endsWith(suffix)) {
                        audioPath += getAudioSuffix(audioEncode);
                    }
                }

                File file = new File(audioPath);
                // If the path names an existing directory, 40108 is returned.
                if (file.isDirectory()) {
                    return 40108;
                }
                // A bare file name has no parent, so getParentFile returns null; that exception,
                // and any from file creation, is caught below and turned into 40108.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (Exception e) {
                return 40108;
            }

        }

        if (null != httpService) {
            // The resolved path is written back into the bundle so the HttpService saves audio to
            // it. A return of 0 means only that the request was handed off.
            bundle.putString("key_save_audio_path", audioPath);
            httpService.start(bundle, listener);
        }
        return 0;
    }

    @Override
    public void stop() {
        releaseHttpService();
    }

    @Override
    public void connect() {

    }

    @Override
    public boolean isSpeaking() {
        return false;
    }

    @Override
    public void uploadText(String params, long timeout) {

    }

    @Override
    public String getSupportSpeakers() {
        return null;
    }

    @Override
    public int init(Bundle bundle) {
        // Stored so that each later start can merge these parameters again.
        this.initBundle = bundle;
        BundleUtils.merge(bundle, configBundle);
        netFactory = (INetFactory) ModuleManager.getInstance().getFactory("Net");
        initWebSocket("engine init ");
        return 0;
    }

    /**
     * 初始化web socket
     */
    private void initWebSocket(String desc) {
        // The HttpService is created once and reused, but its init runs on every call.
        if (null == httpService) {
            LogUtil.d(TAG, "init web socket by " + desc);
            httpService = new HttpService(netFactory);
        }
        httpService.init();
    }

    private String getAudioSuffix(int audioEncode) {
        // Encodes 0 to 3 map to pcm, opus, wav and mp3; any other value gets ".audio".
        switch (audioEncode) {
            case 0:
                return ".pcm";
            case 1:
                return ".opus";
            case 2:
                return ".wav";
            case 3:
                return ".mp3";
            default:
                return ".audio";
        }
    }
}
