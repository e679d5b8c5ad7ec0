package com.vivo.agent.util.action;

/**
 * A settings screen that follows the actions other screens send through ActionManager.
 */
public interface ScreenOverlayListener {

    void finishActivity();

    void refreshAccount();

    void onAppellationChanged(String newAppellation);

    void onAccountLevelBack();

    void hideWakeupPreference();
}
