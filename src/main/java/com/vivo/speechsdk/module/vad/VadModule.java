/*
 * Builds the VAD service through a factory that turns request Bundle keys into a detection mode
 * and a channel count. With denoise on, the live microphone count decides: one microphone forces
 * mode 1 and writes a mono channel config back into the caller's Bundle, two take key_vsfpa_mode,
 * and anything else falls back to mode 1. With denoise off, the channel count stays 0 and
 * key_asr_mode picks the mode. The factory keeps only the most recently created service, and
 * release() and getVersion() act on that one.
 */
package com.vivo.speechsdk.module.vad;

import android.media.AudioFormat;
import android.os.Bundle;
import android.os.Looper;

import com.vivo.speechsdk.common.module.AbsModule;
import com.vivo.speechsdk.common.module.ModuleAnno;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.vad.IVadService;
import com.vivo.speechsdk.worker.Factory;
import com.vivo.speechsdk.worker.ObjectFactory;

@ModuleAnno(lazyLoad = true)
public class VadModule extends AbsModule {

    private static final String TAG = "VadModule";
    private VadServiceImpl vadService;

    private final ObjectFactory<IVadService> factory = new ObjectFactory<IVadService>() {
        @Override
        public IVadService create(Bundle args, Looper looper) {
            int vadMode = 1;
            int channelNum = 0;
            // key_vad_mode wins over key_business_name, and "normal" is used when neither key is
            // present.
            String vadBusinessName = args.getString("key_vad_mode", args.getString("key_business_name", "normal"));
            boolean isDenoise = args.getBoolean("key_denoise", false);
            if (isDenoise) {
                boolean onlyCheckDualMic = args.getBoolean("key_microphone_detect", false);
                MicrophoneQuantity.getInstance().setMicrophoneDetect(onlyCheckDualMic);
                int channelNumRealtime = MicrophoneQuantity.getInstance().getQuantity();
                channelNum = channelNumRealtime;
                if (channelNumRealtime == 1) {
                    vadMode = 1;
                    // The mono config is written into args itself, so later readers of the same
                    // Bundle see it.
                    args.putInt("key_channel_config", AudioFormat.CHANNEL_IN_MONO);
                    LogUtil.w(TAG, "microphone mono, set channel mono");
                } else if (channelNumRealtime == 2) {
                    vadMode = args.getInt("key_vsfpa_mode", 0);
                    LogUtil.i(TAG, "microphone stereo");
                } else {
                    vadMode = 1;
                    LogUtil.i(TAG, "microphone unknown");
                }
            } else {
                // An Integer value becomes the mode directly; a String changes the mode to 0 only
                // when it is "asr_cloud_full_duplex", and any other value or a missing key leaves
                // mode 1.
                Object asrMode = args.get("key_asr_mode");
                if (asrMode != null) {
                    if (asrMode instanceof Integer) {
                        vadMode = (int) asrMode;
                    } else if (asrMode instanceof String) {
                        String pmMode = (String) asrMode;
                        if ("asr_cloud_full_duplex".equals(pmMode)) {
                            vadMode = 0;
                        }
                    }
                }
            }
            vadService = new VadServiceImpl(isDenoise, vadBusinessName, looper, vadMode, channelNum);
            return vadService;
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Factory> T getFactory() {
        return (T) factory;
    }

    @Override
    public void release() {
        if (vadService != null) {
            vadService.destroy();
        }
    }

    @Override
    public String getVersion() {
        if (vadService != null) {
            return vadService.getVersion();
        }
        // Null until the factory has created a service.
        return null;
    }
}
