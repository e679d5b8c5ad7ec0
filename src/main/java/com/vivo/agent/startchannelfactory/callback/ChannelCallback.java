package com.vivo.agent.startchannelfactory.callback;

public interface ChannelCallback {

    void onText(String text);

    /**
     * Argument order differs from onModeChanged, where wakeup takes the place of sender.
     */
    void onStateChanged(boolean voiceMode, int sender, int source);

    /**
     * Carries wakeup instead of sender.
     */
    void onModeChanged(boolean voiceMode, boolean wakeup, int source);

    void onPair(String input, String output);

    /**
     * 面板状态发生变化回调
     *
     * @param panelShow 面板可见性
     * @param voiceMode 语音/键盘状态
     * @param sender    调用者
     * @param source    音源
     */
    void onPanelChanged(boolean panelShow, boolean voiceMode, int sender, int source);

    void setStatus(int status);

    void setMuted(boolean muted);

    void setSender(int sender);

    boolean isConnected();

    boolean isVoiceActive();

    boolean isMuted();

    boolean isWaiting();

    /** Puts a request parameter (an NLU slot) for the next command, as onPair does. */
    default void putExtra(String key, String value) {
        onPair(key, value);
    }
}
