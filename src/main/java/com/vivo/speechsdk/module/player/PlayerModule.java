package com.vivo.speechsdk.module.player;

import android.os.Bundle;
import android.os.Looper;

import com.vivo.speechsdk.common.module.AbsModule;
import com.vivo.speechsdk.common.module.ModuleAnno;
import com.vivo.speechsdk.module.api.player.IAudioPlayer;
import com.vivo.speechsdk.module.api.player.IBuffer;
import com.vivo.speechsdk.module.api.player.IPlayerFactory;
import com.vivo.speechsdk.worker.Factory;

/**
 * Plays synthesized PCM: a PcmAudioPlayer at the request's sample rate (key_sample_rate, 24000 by
 * default), mono 16-bit, fed from a PcmBuffer.
 */
@ModuleAnno(lazyLoad = true)
public class PlayerModule extends AbsModule {

    private final IPlayerFactory factory = new IPlayerFactory() {
        @Override
        public IAudioPlayer createPlayer(Bundle params, Looper looper) {
            int sampleRate = params.getInt("key_sample_rate", 24000);
            return new PcmAudioPlayer(mSpeechContext.getContext(), sampleRate, 1, 16, true, 500,
                    null, looper);
        }

        @Override
        public IBuffer createBuffer(Bundle params) {
            return new PcmBuffer();
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Factory> T getFactory() {
        return (T) factory;
    }
}
