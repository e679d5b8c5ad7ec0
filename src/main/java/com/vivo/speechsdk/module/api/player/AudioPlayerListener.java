package com.vivo.speechsdk.module.api.player;

public interface AudioPlayerListener {

    void onStart();

    void onPause();

    void onResume();

    void onStopped();

    void onError(int error, String message);

    void playProgress(int percent, int beginPos, int endPos, int cachePos);
}
