package com.vivo.speechsdk.module.opus;

import android.os.Bundle;

import com.vivo.speechsdk.common.module.AbsModule;
import com.vivo.speechsdk.common.module.ModuleAnno;
import com.vivo.speechsdk.module.api.coder.ICoderFactory;
import com.vivo.speechsdk.module.api.coder.IDecoder;
import com.vivo.speechsdk.module.api.coder.IEncoder;
import com.vivo.speechsdk.worker.Factory;

/**
 * The audio coder module. The Opus codec itself is native and not part of this build: the coders
 * here pass the 16-bit PCM through unchanged, so the server receives and returns plain PCM.
 */
@ModuleAnno(lazyLoad = true)
public class OpusModule extends AbsModule {

    private static final class PcmCoder implements IEncoder, IDecoder {
        @Override
        public int init(Bundle params) {
            return 0;
        }

        private static byte[] copy(byte[] data, int length) {
            if (data == null) {
                return null;
            }
            byte[] out = new byte[Math.min(length, data.length)];
            System.arraycopy(data, 0, out, 0, out.length);
            return out;
        }

        @Override
        public byte[] encode(byte[] data, int length) {
            return copy(data, length);
        }

        @Override
        public byte[] encode(byte[] data, int length, int flag) {
            return copy(data, length);
        }

        @Override
        public byte[] decode(byte[] data, int length) {
            return copy(data, length);
        }

        @Override
        public byte[] decode(byte[] data, int length, int status) {
            return copy(data, length);
        }

        @Override
        public void release() {
        }
    }

    private final ICoderFactory factory = new ICoderFactory() {
        @Override
        public IEncoder createEncoderService(Bundle params) {
            return new PcmCoder();
        }

        @Override
        public IDecoder createDecoderService(Bundle params) {
            return new PcmCoder();
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Factory> T getFactory() {
        return (T) factory;
    }
}
