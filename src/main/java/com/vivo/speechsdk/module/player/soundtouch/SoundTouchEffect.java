/*
 * Wraps a SoundTouch instance as a playback effect on raw PCM bytes. processByte sends data
 * through SoundTouch only while the speed differs from 1.0; otherwise it returns a copy of the
 * first size bytes. flush returns what SoundTouch still holds. After release the instance is gone,
 * so setters do nothing, flush returns an empty array and processByte only copies.
 */
package com.vivo.speechsdk.module.player.soundtouch;

import com.vivo.speechsdk.module.api.player.IEffect;

import java.util.Arrays;

/**
 * 特效
 */
public class SoundTouchEffect implements IEffect {

    SoundTouch soundTouch = null;

    private static final int DEFAULT_SAMPLE_RATE = 16000;
    private static final int DEFAULT_CHANNELS = 1;
    private static final int DEFAULT_BITS = 16;

    private float speed = 1.0f;
    private float rate = 1.0f;

    public SoundTouchEffect() {
        this(DEFAULT_SAMPLE_RATE, DEFAULT_CHANNELS, DEFAULT_BITS);
    }

    public SoundTouchEffect(int sampleRate, int channels, int bits) {
        // Integer division, so 16 bits give 2 bytes per sample.
        int bytesPerSample = bits / 8;
        soundTouch = new SoundTouch(0, channels, sampleRate, bytesPerSample);
    }

    @Override
    public byte[] flush() {
        if (soundTouch != null) {
            return soundTouch.flush();
        } else {
            return new byte[0];
        }
    }

    @Override
    public byte[] processByte(byte[] raw, int size) {
        // Only speed decides the path. With speed at 1.0 the bytes are copied unchanged, whatever
        // rate was set.
        if (soundTouch != null && speed != 1.0f) {
            byte[] buffer = soundTouch.process(raw, size);//获取变速后的数据
            return buffer;
        } else {
            // Arrays.copyOf keeps the first size bytes and pads with zeros if size exceeds
            // raw.length.
            return Arrays.copyOf(raw, size);
        }
    }

    @Override
    public synchronized void release() {
        if (soundTouch != null) {
            soundTouch.release();
            soundTouch = null;
        }
    }

    @Override
    public void setRate(float rate) {
        if (soundTouch != null) {
            this.rate = rate;
            this.soundTouch.setRate(rate);
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (soundTouch != null) {
            this.speed = speed;
            soundTouch.setSpeed(speed);
        }
    }
}
