package com.vivo.agent.audio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the listeners that the current command's card has played its voice (a card that speaks on
 * first show calls {@link #notifyVoiceState} once).
 */
public class CommandStateManager {
    public interface VoiceStateListener {
        void onVoiceState();
    }

    private static final CommandStateManager INSTANCE = new CommandStateManager();

    private final List<VoiceStateListener> listeners = new CopyOnWriteArrayList<>();

    public static CommandStateManager getInstance() {
        return INSTANCE;
    }

    public void addListener(VoiceStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(VoiceStateListener listener) {
        listeners.remove(listener);
    }

    public void notifyVoiceState() {
        for (VoiceStateListener listener : listeners) {
            listener.onVoiceState();
        }
    }
}
