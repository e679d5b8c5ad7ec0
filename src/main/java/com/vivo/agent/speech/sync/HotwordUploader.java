package com.vivo.agent.speech.sync;

import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.agent.offline.util.SystemPropertyReader;
import com.vivo.agent.util.LogUtils2;
import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.module.api.asr.UpdateHotwordListener;
import com.vivo.speechsdk.worker.SpeechContext;

/**
 * Uploads a vocabulary (contact names, app names) to the recognition server through the speech
 * SDK's hotword upload, with the device identity the SDK was initialised with. One upload at a
 * time; the upload URL may be set by the property jovi_vivo_hotword_host.
 */
public class HotwordUploader extends com.vivo.speechsdk.module.asronline.HotwordUploader {

    private static final String TAG = "SyncHotwordUploader";
    private volatile boolean uploading = false;
    private volatile boolean cancelled = false;

    public boolean isUploading() {
        return uploading;
    }

    public void cancel() {
        cancelled = true;
        uploading = false;
    }

    public void upload(String[] words) {
        if (words == null || words.length == 0 || cancelled) {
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
                uploading = false;
                LogUtils2.i(TAG, "upload success");
            }

            @Override
            public void onError(int code, String msg) {
                uploading = false;
                LogUtils2.w(TAG, "upload failed " + code);
            }
        });
    }
}
