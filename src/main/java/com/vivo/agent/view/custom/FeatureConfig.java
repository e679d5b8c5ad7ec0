package com.vivo.agent.view.custom;

import com.vivo.agent.base.prefs.AgentPreferences;

/**
 * State of the AI key use guide: whether it is showing, paused or recording, whether the lock
 * screen is waiting on it, and (kept in preferences) whether it is enabled and was shown once.
 */
public class FeatureConfig {
    private static final String KEY_GUIDE_ENABLED = "aikey_guide_enabled";
    private static final String KEY_GUIDE_SHOWN = "aikey_guide_shown";

    private static volatile FeatureConfig sInstance;

    private volatile boolean visible = false;
    private volatile boolean paused = false;
    private volatile boolean recording = false;
    private volatile boolean lockState = false;

    private FeatureConfig() {
    }

    public static FeatureConfig getInstance() {
        if (sInstance == null) {
            synchronized (FeatureConfig.class) {
                if (sInstance == null) {
                    sInstance = new FeatureConfig();
                }
            }
        }
        return sInstance;
    }

    public boolean getVisible() {
        return visible;
    }

    public boolean getPaused() {
        return paused;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setLockState(boolean lockState) {
        this.lockState = lockState;
    }

    public boolean isAikeyGuideEnabled() {
        return (boolean) AgentPreferences.getDefaultValue(KEY_GUIDE_ENABLED, false);
    }

    public boolean isGuideShown() {
        return (boolean) AgentPreferences.getDefaultValue(KEY_GUIDE_SHOWN, false);
    }

    public void setGuideShown(boolean shown) {
        AgentPreferences.putDefaultValue(KEY_GUIDE_SHOWN, shown);
    }
}
