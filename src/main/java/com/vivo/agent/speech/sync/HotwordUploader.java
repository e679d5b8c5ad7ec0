package com.vivo.agent.speech.sync;

import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.offline.util.SystemPropertyReader;
import com.vivo.agent.util.LogUtils2;
import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.module.api.asr.UpdateHotwordListener;
import com.vivo.speechsdk.worker.SpeechContext;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Uploads a vocabulary (contact names, app names) to the recognition server through the speech
 * SDK's hotword upload, with the device identity the SDK was initialised with. One upload at a
 * time; the upload URL may be set by the property jovi_vivo_hotword_host. The server keeps one
 * list, so each upload sends the latest list of every kind together with the configured hot
 * words (hot_words_config, stored by PropertiesReceiver).
 */
public class HotwordUploader extends com.vivo.speechsdk.module.asronline.HotwordUploader {

    private static final String TAG = "SyncHotwordUploader";
    public static final String CONTACTS = "contacts";
    public static final String APPS = "apps";
    private static final Map<String, String[]> lists = new ConcurrentHashMap<>();
    /** The upload in flight, and the one that sends the lists as they are once it has its answer. */
    private static HotwordUploader sending;
    private static HotwordUploader waiting;
    private volatile boolean uploading = false;
    private volatile boolean cancelled = false;

    public boolean isUploading() {
        return uploading;
    }

    public void cancel() {
        cancelled = true;
        done();
    }

    /** Replaces the list of this kind and uploads all of them. */
    public void upload(String kind, String[] words) {
        if (words == null || cancelled) {
            return;
        }
        lists.put(kind, words);
        synchronized (lists) {
            uploading = true;
            if (sending != null) {
                if (waiting != null && waiting != this) {
                    waiting.uploading = false;
                }
                waiting = this;
                return;
            }
            sending = this;
        }
        send();
    }

    private void send() {
        Set<String> all = new LinkedHashSet<>();
        for (String[] list : lists.values()) {
            all.addAll(Arrays.asList(list));
        }
        String config = (String) AgentPreferences.getValue("hot_words_list", "hot_words_config", "");
        if (!TextUtils.isEmpty(config)) {
            all.addAll(Arrays.asList(config.split("&")));
        }
        upload(all.toArray(new String[0]));
    }

    private void upload(String[] words) {
        if (words == null || words.length == 0 || cancelled) {
            done();
            return;
        }
        Bundle params = new Bundle();
        SpeechContext context = ModuleManager.getInstance().getSpeechContext();
        if (context != null) {
            params.putAll(context.getExtras());
        }
        params.putStringArray("key_hotword_content", words);
        String url = SystemPropertyReader.getProperty("jovi_vivo_hotword_host", "");
        if (!TextUtils.isEmpty(url)) {
            params.putString("key_server_url", url);
        }
        uploading = true;
        updateHotwords(params, new UpdateHotwordListener() {
            @Override
            public void onSuccess() {
                done();
                LogUtils2.i(TAG, "upload success");
            }

            @Override
            public void onError(int code, String msg) {
                done();
                LogUtils2.w(TAG, "upload failed " + code);
            }
        });
    }

    /** Ends this upload; the one waiting then sends the latest lists. */
    private void done() {
        HotwordUploader next = null;
        synchronized (lists) {
            uploading = false;
            if (sending == this) {
                next = sending = waiting;
                waiting = null;
            } else if (waiting == this) {
                waiting = null;
            }
        }
        if (next != null) {
            next.send();
        }
    }
}
