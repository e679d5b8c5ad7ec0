package com.vivo.agent.offline;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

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
    private volatile Bundle offlineAbility;
    private volatile OfflineStatusListener offlineStatusListener;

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

    /** The same as {@link #isOfflineModelReady()}, under the name some callers use. */
    public boolean isOfflineReady() {
        return isOfflineModelReady();
    }

    /** Online mode: the app's configuration reports a network, so requests go to the servers. */
    public boolean isOnlineMode() {
        OfflineConfig c = config;
        return c != null && c.isNetworkConnected();
    }

    /** The voice service's one status listener; a new one replaces the previous. */
    public void setOfflineStatusListener(OfflineStatusListener listener) {
        removeStatusListener(offlineStatusListener);
        offlineStatusListener = listener;
        addStatusListener(listener);
    }

    /** The offline ability values the voice service received ("support", "network_preferred"). */
    public void updateConfig(Bundle values) {
        offlineAbility = values;
    }

    /** Whether this device has offline models at all. */
    public boolean isOfflineSupported() {
        Bundle ability = offlineAbility;
        return ability != null && ability.getBoolean("support", false);
    }

    /** Offline recognition can run now: supported and the model service is ready. */
    public boolean isOfflineAsrReady() {
        return ready && isOfflineSupported();
    }

    /** Online engines are preferred unless the offline ability says otherwise. */
    public boolean isNetworkPreferred() {
        Bundle ability = offlineAbility;
        return ability == null || ability.getBoolean("network_preferred", true);
    }

    /** The speaker's name at the offline model service ("jovi_" + speaker). */
    public String getLocalIpcSpeaker(String speaker) {
        return TextUtils.isEmpty(speaker) ? speaker : "jovi_" + speaker;
    }

    /**
     * The offline hot commands the model service handed over with its ability values ("command_data",
     * JSON {"data":{"contents":[{"content","sceneName"}]}}); null when it gave none.
     */
    public String getOfflineCommandData() {
        Bundle ability = offlineAbility;
        return ability == null ? null : ability.getString("command_data");
    }

    /**
     * The icon of an offline scene ("icon_data_" + scene, JSON {"data":{"iconData"}}); null when
     * the model service gave none.
     */
    public String getIconData(String sceneName) {
        Bundle ability = offlineAbility;
        return ability == null || sceneName == null ? null : ability.getString("icon_data_" + sceneName);
    }
}
