package com.vivo.speechsdk.module.api.volume;

/**
 * Volume (0-100) of 16-bit PCM audio.
 */
public interface IVolumeCalculater {

    int init();

    int calculate(byte[] data, int length);

    void destroy();
}
