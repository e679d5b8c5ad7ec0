package com.vivo.speechsdk.module.api.player;

public interface IEffect {

    void setSpeed(float speed);

    void setRate(float rate);

    byte[] processByte(byte[] raw, int size);

    byte[] flush();

    void release();
}
