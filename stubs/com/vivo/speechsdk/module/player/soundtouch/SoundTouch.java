// Stand-in for the native SoundTouch time-stretch library wrapper of the speech SDK (not served);
// it hands the audio back unchanged, so playback runs at the normal speed.
package com.vivo.speechsdk.module.player.soundtouch;

public class SoundTouch {

    public SoundTouch(int track, int channels, int sampleRate, int bytesPerSample) {
    }

    public byte[] process(byte[] raw, int size) {
        byte[] out = new byte[size];
        System.arraycopy(raw, 0, out, 0, size);
        return out;
    }

    public byte[] flush() {
        return new byte[0];
    }

    public void setRate(float rate) {
    }

    public void setSpeed(float speed) {
    }

    public void release() {
    }
}
