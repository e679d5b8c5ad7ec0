package com.vivo.agent.event;

/**
 * EventBus message: the settings page is (or stops being) shown as a menu.
 */
public class SettingIsMenuEvent {
    private final boolean settingIsMenu;

    public SettingIsMenuEvent(boolean settingIsMenu) {
        this.settingIsMenu = settingIsMenu;
    }

    public boolean isSettingIsMenu() {
        return settingIsMenu;
    }
}
