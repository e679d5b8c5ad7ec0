package com.vivo.speechsdk.module.ttsonline.net;

import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.speechsdk.common.utils.IoUtil;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.net.Callback;
import com.vivo.speechsdk.module.api.net.INetFactory;
import com.vivo.speechsdk.module.api.net.Req;
import com.vivo.speechsdk.module.api.net.ReqBody;
import com.vivo.speechsdk.module.api.net.Resp;
import com.vivo.speechsdk.module.api.tts.AudioInfo;
import com.vivo.speechsdk.module.api.tts.TTSServiceListener;

import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Fetches the whole synthesized audio of one text from the TTS host over HTTP (POST form
 * text/speaker/speed/volume/pitch/sample_rate/audio_encode), saves it to key_save_audio_path and
 * reports it as one last AudioInfo, then the end of synthesis (event 10007). The host is
 * key_ws_host, else the default TTS URL.
 */
public class HttpService {

    private static final String TAG = "TTS_HttpService";
    public static final String DEFAULT_TTS_URL = "https://tts.voice.example/tts";
    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded; charset=utf-8";

    private final INetFactory netFactory;
    private volatile boolean init;
    private volatile int session = 0;

    public HttpService(INetFactory netFactory) {
        this.netFactory = netFactory;
    }

    public void init() {
        init = netFactory != null;
    }

    public boolean isInit() {
        return init;
    }

    public void destroy() {
        // Results of a request still running are dropped.
        session++;
    }

    public void start(final Bundle bundle, final TTSServiceListener listener) {
        final int current = ++session;
        String host = bundle.getString("key_ws_host");
        String url = TextUtils.isEmpty(host) ? DEFAULT_TTS_URL : host;
        String form = "text=" + encode(bundle.getString("key_text"))
                + "&speaker=" + encode(bundle.getString("key_speaker"))
                + "&speed=" + bundle.getInt("key_speed", 50)
                + "&volume=" + bundle.getInt("key_volume", 50)
                + "&pitch=" + bundle.getInt("key_pitch", 50)
                + "&sample_rate=" + bundle.getInt("key_sample_rate", 24000)
                + "&audio_encode=" + bundle.getInt("key_audio_encode", 3)
                + "&request_id=" + encode(bundle.getString("key_request_id"));
        final String path = bundle.getString("key_save_audio_path");
        final int textLength = bundle.getString("key_text", "").length();
        Req req = new Req.Builder().url(url).post(new ReqBody(CONTENT_TYPE, form)).build();
        netFactory.createHttpClient().request(req, new Callback() {
            @Override
            public void onFailure(Req req, int code, String msg) {
                if (current == session) {
                    LogUtil.w(TAG, "tts request failed | " + msg);
                    listener.onError(40105, msg);
                }
            }

            @Override
            public void onResponse(Req req, Resp resp) {
                if (current != session) {
                    return;
                }
                if (!resp.isSuccessful() || resp.body() == null || resp.body().bytes() == null) {
                    listener.onError(40106, "http code " + resp.code());
                    return;
                }
                byte[] audio = resp.body().bytes();
                if (!TextUtils.isEmpty(path)) {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(path);
                        out.write(audio);
                    } catch (Exception e) {
                        LogUtil.w(TAG, "save audio failed | " + path);
                    } finally {
                        IoUtil.closeQuietly(out);
                    }
                }
                AudioInfo info = new AudioInfo();
                info.mFrame = audio;
                info.mFrameLength = audio.length;
                info.mTotalFrameLength = audio.length;
                info.mTotalTextLength = textLength;
                info.mStatus = 2;
                info.mProgress = 100;
                info.mEndPos = textLength;
                info.mEncodeType = bundle.getInt("key_audio_encode", 3);
                listener.onAudioInfo(info);
                // Synthesis of this text is over: the service takes the next request.
                listener.onEvent(10007, null);
            }
        });
    }

    private static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
