package com.vivo.agent.executor.screen;

import java.util.Map;

/**
 * What ScreenReadPlayController tells ScreenManager about playback. ScreenManager implements the
 * abstract methods; the player calls them under its own names, which the default methods below
 * pass on (same argument types and order).
 */
public interface ScreenStateListener {
    void onPlayEnd(Map<String, String> payload);

    boolean isBatchExecuting();

    void onNotifyAgent();

    void onPlayStart();

    void onPlayIndexChanged(int code);

    void onProgressChanged(int text, int time);

    void onDurationChanged(int code);

    void onBufferChanged(int code);

    void onLoadingStart();

    void onLoadingEnd();

    /** Empty or unlisted packages count as blacklisted; their text gets the content check. */
    boolean isInBlackList(String pkg);

    void onMetadataChanged();

    void onPlayComplete();

    void onPlayStateChanged();

    void onPlayStopped();

    void onPlayError(boolean autoTrigger, String tips);

    void onPlayFinished();

    boolean hasAudioFocus();

    void onPlayUrl(boolean isSuccess, String url);

    void onReadyToRead(boolean isNovel);

    default void sendReportEvent(Map<String, String> payload) {
        onPlayEnd(payload);
    }

    default boolean isReady() {
        return isBatchExecuting();
    }

    /** Reading goes on only while the audio focus is held. */
    default boolean isActive() {
        return hasAudioFocus();
    }

    default boolean isAllowed(String pkg) {
        return isInBlackList(pkg);
    }

    default void onPanelHidden() {
        onNotifyAgent();
    }

    default void stopScan() {
        onPlayStart();
    }

    default void setSpeed(int code) {
        onPlayIndexChanged(code);
    }

    default void setBounds(int text, int time) {
        onProgressChanged(text, time);
    }

    default void setMode(int totalSecond) {
        onDurationChanged(totalSecond);
    }

    default void setRetryCount(int code) {
        onBufferChanged(code);
    }

    /** A chapter is fetched from the server before reading goes on. */
    default void onExit() {
        onLoadingStart();
    }

    default void hideLoading() {
        onLoadingEnd();
    }

    /** Another article became the current one. */
    default void onEnter() {
        onMetadataChanged();
    }

    default void onProgressReset() {
        onPlayComplete();
    }

    /** Speaking began. */
    default void startScan() {
        onPlayStateChanged();
    }

    default void setPendingFor(boolean autoTrigger, String tips) {
        onPlayError(autoTrigger, tips);
    }

    default void onSwipe() {
        onPlayFinished();
    }

    default void setEnabledFor(boolean isSuccess, String url) {
        onPlayUrl(isSuccess, url);
    }

    default void setEnabledState(boolean isNovel) {
        onReadyToRead(isNovel);
    }
}
