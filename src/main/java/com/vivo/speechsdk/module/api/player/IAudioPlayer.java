package com.vivo.speechsdk.module.api.player;

public interface IAudioPlayer {

    boolean play(IBuffer buffer, AudioPlayerListener listener);

    void pause();

    void resume();

    void stop();

    void release();

    boolean isPlaying();

    void setSpeed(float speed);
}
