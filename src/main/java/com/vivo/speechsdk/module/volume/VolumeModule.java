package com.vivo.speechsdk.module.volume;

import android.os.Bundle;
import android.os.Looper;

import com.vivo.speechsdk.common.module.AbsModule;
import com.vivo.speechsdk.common.module.ModuleAnno;
import com.vivo.speechsdk.module.api.volume.IVolumeCalculater;
import com.vivo.speechsdk.worker.Factory;
import com.vivo.speechsdk.worker.ObjectFactory;

/**
 * Volume of recorded audio: the RMS of the 16-bit samples in dB, mapped to 0-100.
 */
@ModuleAnno(lazyLoad = true)
public class VolumeModule extends AbsModule {

    private final ObjectFactory<IVolumeCalculater> factory = new ObjectFactory<IVolumeCalculater>() {
        @Override
        public IVolumeCalculater create(Bundle bundle, Looper looper) {
            return new IVolumeCalculater() {
                @Override
                public int init() {
                    return 0;
                }

                @Override
                public int calculate(byte[] data, int length) {
                    int samples = Math.min(length, data == null ? 0 : data.length) / 2;
                    if (samples == 0) {
                        return 0;
                    }
                    double sum = 0;
                    for (int i = 0; i < samples; i++) {
                        short s = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
                        sum += (double) s * s;
                    }
                    double rms = Math.sqrt(sum / samples);
                    if (rms < 1) {
                        return 0;
                    }
                    // 0 dBFS is 90 dB here; volumes start above 30 dB.
                    double db = 20 * Math.log10(rms / 32768.0) + 90;
                    return (int) Math.max(0, Math.min(100, (db - 30) * 100 / 60));
                }

                @Override
                public void destroy() {
                }
            };
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Factory> T getFactory() {
        return (T) factory;
    }
}
