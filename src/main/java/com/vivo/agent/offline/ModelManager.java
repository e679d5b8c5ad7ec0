package com.vivo.agent.offline;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.vivo.agent.offline.mlupdate.BindCallback;
import com.vivo.agent.offline.mlupdate.DownloadInfo;
import com.vivo.agent.offline.mlupdate.InfoBuilder;
import com.vivo.agent.offline.util.LogUtil;
import com.vivo.agent.offline.util.TextHelper;
import com.vivo.aiservice.mlupdate.IMLUpdateServer;
import com.vivo.aiservice.mlupdate.MLUpdateCallback;
import com.vivo.aiservice.mlupdate.MLUpdateRequest;
import com.vivo.aiservice.mlupdate.MLUpdateResponse;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the state of the offline model service (offline ASR/TTS models and speakers) and tells
 * listeners when its readiness changes. It is ready while the model update service is bound.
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

    /** The model update service of the AI service app, bound by its action. */
    static final String ML_UPDATE_ACTION = "com.vivo.aiservice.mlupdate.IMLUpdateServer";
    static final String ML_UPDATE_PACKAGE = "com.vivo.aiservice";
    private volatile IMLUpdateServer updateServer;
    private volatile boolean binding;
    private final List<BindCallback> bindCallbacks = new CopyOnWriteArrayList<>();
    private final Map<String, DownloadCallback> downloadListeners = new ConcurrentHashMap<>();
    private final Set<String> downloadedVoices = ConcurrentHashMap.newKeySet();
    /** The speaker (vcn) whose model is downloading now; null when none is. */
    private volatile String downloadingSpeaker;

    private final ServiceConnection updateConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            updateServer = IMLUpdateServer.Stub.asInterface(service);
            binding = false;
            setReady(updateServer != null);
            notifyBind(0, "connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            updateServer = null;
            binding = false;
            setReady(false);
        }
    };

    private final MLUpdateCallback updateCallback = new MLUpdateCallback.MLUpdateCallbackStub() {
        @Override
        public void onResponse(MLUpdateResponse response) {
            if (response != null) {
                onDownloadInfo(new DownloadInfo(response.getData()));
            }
        }
    };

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

    /**
     * The callback hears (0, "connected") once the model update service is bound, at once when it
     * is already; a failed bind gives (-1, "bind failed").
     */
    public void addBindCallback(BindCallback callback) {
        if (callback == null) {
            return;
        }
        if (updateServer != null) {
            callback.onStatus(0, "connected");
            return;
        }
        bindCallbacks.add(callback);
        bindUpdateServer();
    }

    private void bindUpdateServer() {
        if (binding || context == null) {
            return;
        }
        binding = true;
        Intent intent = new Intent(ML_UPDATE_ACTION);
        intent.setPackage(ML_UPDATE_PACKAGE);
        boolean bound;
        try {
            bound = context.bindService(intent, updateConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            LogUtil.logWarn("ModelManager", "bind update service: " + e);
            bound = false;
        }
        if (!bound) {
            binding = false;
            notifyBind(-1, "bind failed");
        }
    }

    private void notifyBind(int code, String msg) {
        for (BindCallback callback : bindCallbacks) {
            bindCallbacks.remove(callback);
            callback.onStatus(code, msg);
        }
    }

    /** The speaker page's listener for a speaker; it hears the download events of every voice. */
    public void registerDownloadListener(String speaker, DownloadCallback listener) {
        if (speaker == null) {
            return;
        }
        if (listener == null) {
            downloadListeners.remove(speaker);
        } else {
            downloadListeners.put(speaker, listener);
        }
    }

    /** Drops the speaker's listener when it is still this one. */
    public void unregisterDownloadListener(String speaker, DownloadCallback listener) {
        if (speaker != null && listener != null) {
            downloadListeners.remove(speaker, listener);
        }
    }

    /** Asks the model update service to download the speaker's TTS model. */
    public void startDownload(String speaker) {
        IMLUpdateServer server = updateServer;
        String voice = TextHelper.toTtsVoiceName(speaker);
        if (server == null || TextUtils.isEmpty(voice)) {
            LogUtil.logWarn("ModelManager", "cannot download " + speaker + ", service " + server);
            notifyDownload(voice, "failed", -1);
            return;
        }
        InfoBuilder info = new InfoBuilder("{\"id\":\"" + voice + "\",\"action\":\"start\"}");
        info.setAlgorithmName("tts");
        info.setAlgorithmResName(voice);
        downloadingSpeaker = speaker;
        try {
            server.startUpdate(new MLUpdateRequest(info.toJson().toString()), updateCallback);
        } catch (Exception e) {
            LogUtil.logWarn("ModelManager", "startUpdate: " + e);
            downloadingSpeaker = null;
            notifyDownload(voice, "failed", -1);
        }
    }

    private void onDownloadInfo(DownloadInfo info) {
        String voice = info.getAlgorithmResName();
        String status = info.getStatus();
        if ("completed".equals(status)) {
            downloadedVoices.add(voice);
            onSpeakerDownloaded(TextHelper.stripTtsJoviPrefix(voice));
        }
        if (!"progress".equals(status) && TextUtils.equals(voice, TextHelper.toTtsVoiceName(downloadingSpeaker))) {
            downloadingSpeaker = null;
        }
        notifyDownload(voice, status, info.getCode());
    }

    private void notifyDownload(String voice, String status, int err) {
        for (DownloadCallback listener : downloadListeners.values()) {
            listener.onDownloadStatus(voice, status, err);
        }
    }

    /** Whether the speaker's model is on the device. */
    public boolean isDownloaded(String speaker) {
        return downloadedVoices.contains(TextHelper.toTtsVoiceName(speaker)) || isSpeakerDownloaded(speaker);
    }

    /** Whether the speaker can talk offline: its model is on the device. */
    public boolean hasOfflineVoice(String speaker) {
        return isDownloaded(speaker);
    }

    /** No speaker model has been downloaded yet. */
    public boolean isFirstDownload(String speaker) {
        return downloadedVoices.isEmpty() && downloadedSpeakers.isEmpty();
    }

    /** A speaker can be downloaded unless another speaker's download is running. */
    public boolean isAvailable(String speaker) {
        String current = downloadingSpeaker;
        return current == null || TextUtils.equals(current, speaker);
    }

    /** The speaker whose model is downloading now, or null. */
    public String getCurrentSpeaker() {
        return downloadingSpeaker;
    }
}
