package com.vivo.speechsdk.module.ttsonline;

import android.os.Bundle;
import android.os.Looper;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.utils.BundleUtils;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.net.INetFactory;
import com.vivo.speechsdk.module.api.tts.ITTSService;
import com.vivo.speechsdk.module.api.tts.TTSServiceListener;
import com.vivo.speechsdk.module.ttsonline.net.HttpService;

/**
 * Online TTS for audio that is played rather than saved (PCM, opus): the audio fetched from the TTS
 * host goes to the listener as it arrives.
 */
public class StreamTTSService implements ITTSService {

    private static final String TAG = "Stream_TTSService";
    private final Bundle configBundle;
    private final Looper looper;
    private Bundle initBundle;
    private HttpService httpService;
    private volatile boolean speaking;

    public StreamTTSService(Bundle configBundle, Looper looper) {
        this.configBundle = configBundle;
        this.looper = looper;
    }

    @Override
    public int init(Bundle bundle) {
        initBundle = bundle;
        BundleUtils.merge(bundle, configBundle);
        if (httpService == null) {
            httpService = new HttpService((INetFactory) ModuleManager.getInstance().getFactory("Net"));
        }
        httpService.init();
        return 0;
    }

    @Override
    public void connect() {
    }

    @Override
    public int start(Bundle bundle, final TTSServiceListener listener) {
        if (httpService == null || !httpService.isInit()) {
            return 40001;
        }
        BundleUtils.merge(bundle, initBundle);
        bundle.remove("key_save_audio_path");
        speaking = true;
        LogUtil.d(TAG, "start");
        httpService.start(bundle, new TTSServiceListener() {
            @Override
            public void onAudioInfo(com.vivo.speechsdk.module.api.tts.AudioInfo audioInfo) {
                speaking = audioInfo.mStatus != 2;
                listener.onAudioInfo(audioInfo);
            }

            @Override
            public void onEvent(int eventType, Bundle b) {
                listener.onEvent(eventType, b);
            }

            @Override
            public void onError(int code, String message) {
                speaking = false;
                listener.onError(code, message);
            }
        });
        return 0;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void stop() {
        speaking = false;
        if (httpService != null) {
            httpService.destroy();
        }
    }

    @Override
    public void destroy() {
        stop();
    }

    @Override
    public boolean isSpeaking() {
        return speaking;
    }

    @Override
    public void uploadText(String params, long timeout) {
    }

    @Override
    public String getSupportSpeakers() {
        return null;
    }
}
