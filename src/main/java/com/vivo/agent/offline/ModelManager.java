package com.vivo.agent.offline;

import android.content.Context;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the state of the offline model service (offline ASR/TTS models and speakers) and tells
 * listeners when its readiness changes. Until the service reports in, it is not ready.
 */
public class ModelManager {
    private static volatile ModelManager instance;

    private final Context context;
    private final List<OfflineStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private volatile OfflineConfig config;
    private volatile boolean ready;
    private final Set<String> downloadedSpeakers = ConcurrentHashMap.newKeySet();

    private ModelManager(Context context) {
        this.context = context;
    }

    public static ModelManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ModelManager.class) {
                if (instance == null) {
                    instance = new ModelManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void setConfig(OfflineConfig config) {
        this.config = config;
    }

    public OfflineConfig getConfig() {
        return config;
    }

    public void addStatusListener(OfflineStatusListener listener) {
        addStatusListener(listener, false);
    }

    /** With notifyNow, the listener hears the current state at once. */
    public void addStatusListener(OfflineStatusListener listener, boolean notifyNow) {
        if (listener == null) {
            return;
        }
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
        if (notifyNow) {
            listener.onStatus(ready);
        }
    }

    public void removeStatusListener(OfflineStatusListener listener) {
        statusListeners.remove(listener);
    }

    /** Tells the listener once whether the app works offline now. */
    public void checkOfflineState(OfflineStatusListener listener) {
        if (listener != null) {
            listener.onStatus(ready);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /** Called when the offline service connects or goes away. */
    public void setReady(boolean ready) {
        if (this.ready == ready) {
            return;
        }
        this.ready = ready;
        for (OfflineStatusListener listener : statusListeners) {
            listener.onStatus(ready);
        }
    }

    /** "1" once the offline model service is ready (the speakers can be downloaded), else "0". */
    public String getRoleDownloadState() {
        return ready ? "1" : "0";
    }

    /** Called when the offline service reports a speaker's model as downloaded. */
    public void onSpeakerDownloaded(String speaker) {
        if (speaker != null) {
            downloadedSpeakers.add(speaker);
        }
    }

    public boolean isSpeakerDownloaded(String speaker) {
        return speaker != null && downloadedSpeakers.contains(speaker);
    }

    /** Whether the offline models can serve recognition and speech now. */
    public boolean isOfflineModelReady() {
        return ready;
    }

    /** Online mode: the app's configuration reports a network, so requests go to the servers. */
    public boolean isOnlineMode() {
        OfflineConfig c = config;
        return c != null && c.isNetworkConnected();
    }
}
