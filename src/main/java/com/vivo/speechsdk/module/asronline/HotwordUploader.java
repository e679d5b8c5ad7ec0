/*
 * Uploads a hotword list to a collection endpoint and skips the request when the same list already
 * went up successfully. updateHotwords validates the bundle and hands the work to a fresh uploader
 * on a pooled thread. uploadHotwords deduplicates, filters, caps and sorts the words, then
 * compares the resulting JSON with the copy saved in shared preferences. It encrypts the JSON with
 * a random AES key wrapped by an RSA public key and posts it as form data through the Net module's
 * HTTP client. The saved list and a success flag persist between calls, and once the background
 * task runs, its outcome reaches the listener as onSuccess or onError with code 30300, 30301 or
 * 30302.
 */
package com.vivo.speechsdk.module.asronline;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.common.utils.SpUtil;
import com.vivo.speechsdk.common.utils.StringUtils;
import com.vivo.speechsdk.common.utils.security.RandomAesKeyCryptoResult;
import com.vivo.speechsdk.common.utils.security.RandomAesKeyCryptoUtil;
import com.vivo.speechsdk.common.utils.security.RsaUtils;
import com.vivo.speechsdk.module.api.asr.UpdateHotwordListener;
import com.vivo.speechsdk.module.api.net.Callback;
import com.vivo.speechsdk.module.api.net.INetFactory;
import com.vivo.speechsdk.module.api.net.Req;
import com.vivo.speechsdk.module.api.net.ReqBody;
import com.vivo.speechsdk.module.api.net.Resp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotwordUploader {

    private static final String TAG = "HotwordService";
    /**
     * Form body template: every placeholder receives a URL-encoded value, while type=2 is fixed.
     */
    private static final String PARAM_FORMAT = "imei=%s&vaid=%s&sysVer=%s&model=%s&product=%s&" +
            "appVer=%s&type=2&dataInfo=%s&encAesKey=%s&userId=%s&flag=%s";
    private static final String HOT_WORD_KEY = "hot_word";
    private static final String HOT_WORD_RESULT_KEY = "hot_word_result";
    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded; charset=utf-8";
    private static final String UPLOAD_URL = "https://upload.example/datacollect/upload";
    /**
     * MAX_WORDS caps the count after deduplication and filtering, and MAX_WORD_LENGTH is measured
     * with String.length, so it counts UTF-16 units.
     */
    private static final int MAX_WORDS = 2000;
    private static final int MAX_WORD_LENGTH = 15;
    private static final String CODE_KEY = "code";
    private Bundle params;
    private UpdateHotwordListener listener;

    /**
     * Returns the URL-encoded form body. It returns null when dataInfo is null or when the crypto
     * result lacks the encrypted data, the wrapped key or the flag. The device and app fields come
     * from params, so params must be set before this runs.
     */
    private String buildParams(String dataInfo) {
        if (dataInfo != null) {
            PublicKey publicKey = RsaUtils.readRSAPublicKey(
                    Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDczHSImsT7UywQemtIMOxX56Cq1gL3ubM43xDywXt0/DCPXbh8hVEA47fKNQDQpfgBw+wMq/SJFgy6vGcDZPW3bR7TW1qg8rwVAEn1YMY5U63tS/5ObOfQ68L7kpRTAOL+ooFtM6835r90uEPFkXPxbYpTprWjz35GxrHRf48x4wIDAQAB",
                            Base64.NO_WRAP));
            RandomAesKeyCryptoResult result = RandomAesKeyCryptoUtil.encrypt(
                    dataInfo.getBytes(), publicKey);
            if (result.getEncryptedData() == null || result.getEncryptedKey() == null
                    || result.getFlag() == null) {
                return null;
            }
            // Base64.DEFAULT inserts line breaks into long output, and encodeParam later
            // percent-encodes them together with '+', '/' and '='.
            dataInfo = Base64.encodeToString(result.getEncryptedData(), Base64.DEFAULT);
            String aesKey = Base64.encodeToString(result.getEncryptedKey(), Base64.DEFAULT);
            String flag = Base64.encodeToString(result.getFlag(), Base64.DEFAULT);

            String uid = params.getString("key_user_id");
            String imei = params.getString("key_did");
            String vaid = params.getString("key_vaid");
            String model = params.getString("key_model");
            String osVersion = params.getString("key_system_version");
            String appVersion = params.getString("key_client_version");
            String packageName = params.getString("key_product");
            return String.format(PARAM_FORMAT, encodeParam(imei), encodeParam(vaid),
                    encodeParam(osVersion),
                    encodeParam(model), encodeParam(packageName),
                    encodeParam(appVersion), encodeParam(dataInfo),
                    encodeParam(aesKey), encodeParam(uid), encodeParam(flag));
        } else {
            return null;
        }
    }

    /**
     * Null or empty input becomes an empty string, so absent bundle keys produce empty form fields
     * rather than the text null. If UTF-8 encoding were unsupported, the raw value is returned
     * unencoded.
     */
    private static String encodeParam(String param) {
        if (TextUtils.isEmpty(param)) {
            return "";
        }
        try {
            return URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG, "UnsupportedEncoding  | " + (param == null ? "null" : param));
        }

        return param;
    }

    /**
     * Returns without calling the listener when the bundle is null or holds no hotwords. Otherwise
     * the upload runs on a pool thread and this method returns at once. A key_server_url entry
     * overrides the default endpoint.
     */
    public void updateHotwords(Bundle bundle, UpdateHotwordListener aListener) {
        if (bundle == null) {
            return;
        }
        LogUtil.v(TAG, "bundle | " + bundle.toString());
        final String[] hotwords = bundle.getStringArray("key_hotword_content");
        if (hotwords == null || hotwords.length == 0) {
            return;
        }
        final String url = bundle.containsKey("key_server_url") ?
                bundle.getString("key_server_url") : UPLOAD_URL;
        // The background task reads the fields of its own uploader, so the next call does not
        // overwrite them.
        this.listener = aListener;
        this.params = bundle;
        final HotwordUploader task = new HotwordUploader();
        task.listener = aListener;
        task.params = bundle;
        // When false, an unchanged list whose last upload succeeded is reported as success without
        // sending a request.
        final boolean forceUpdate = bundle.getBoolean("key_force_update", false);
        DefaultThreadCachePool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                task.uploadHotwords(hotwords, url, forceUpdate);
            }
        });
    }

    /**
     * Builds the payload in this order: deduplicate, drop empty or over-long words, cap, sort.
     * Example: input ["b","a","b","",sixteen-char word] leaves {"a","b"}, which becomes the JSON
     * ["a","b"]. Sorting after the HashSet makes the JSON independent of input order and repeats,
     * so equal sets always match the cached copy.
     */
    private void uploadHotwords(String[] hotwordsArray, String url, boolean forceUpdate) {
        List<String> hotwords = new ArrayList<>(Arrays.asList(hotwordsArray));
        HashSet<String> hotwordsSet = new HashSet<>(hotwords);
        List<String> list = new ArrayList<>(hotwordsSet);
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String word = iterator.next();
            if (TextUtils.isEmpty(word) || word.length() > MAX_WORD_LENGTH) {
                iterator.remove();
            }
        }
        // Trimming happens before sorting and follows HashSet iteration order, so when more than
        // 2000 words remain, the kept ones are not the alphabetically first.
        if (list.size() > MAX_WORDS) {
            list.subList(MAX_WORDS, list.size()).clear();
        }
        hotwordsArray = list.toArray(new String[0]);
        Arrays.sort(hotwordsArray);

        String array = "";
        try {
            // The JSON text, such as ["a","b"], serves both as the upload payload and as the cache
            // key in shared preferences.
            JSONArray jsonArray = new JSONArray(hotwordsArray);
            array = jsonArray.toString();
        } catch (JSONException e) {
            LogUtil.e(TAG, "JSONException");
        }
        // array stays empty only if the JSON conversion threw, because an empty list still yields
        // "[]" and proceeds.
        if (TextUtils.isEmpty(array)) {
            if (listener != null) {
                listener.onError(30301, null);
            }
            return;
        }
        final String dataInfo = array;
        // For a list identical to the saved one, the saved success flag decides whether to skip. A
        // new list is saved first so the next call compares against it.
        if (dataInfo.equals(SpUtil.getInstance().get(HOT_WORD_KEY))) {
            boolean lastUpdateResult = SpUtil.getInstance().get(HOT_WORD_RESULT_KEY, false);
            LogUtil.i(TAG, StringUtils.concat("forceUpdate = ", forceUpdate, " lastUpdateResult = ", lastUpdateResult));
            if (!forceUpdate && lastUpdateResult) {
                if (listener != null) {
                    listener.onSuccess();
                }
                return;
            }
        } else {
            SpUtil.getInstance().save(HOT_WORD_KEY, dataInfo);
        }
        // The flag is cleared before sending, so a failed or unanswered upload leaves it false and
        // the next identical call uploads again.
        SpUtil.getInstance().save(HOT_WORD_RESULT_KEY, false);
        final String formData = buildParams(dataInfo);
        if (TextUtils.isEmpty(formData)) {
            LogUtil.w(TAG, "params is null");
            if (listener != null) {
                listener.onError(30302, null);
            }
            return;
        }

        ReqBody reqBody = new ReqBody(CONTENT_TYPE, formData);
        Req req = new Req.Builder().url(url).post(reqBody).build();
        // Depends on a factory registered under "Net". The callback below runs on whatever thread
        // the HTTP client uses.
        INetFactory netFactory = (INetFactory) ModuleManager.getInstance().getFactory("Net");
        netFactory.createHttpClient().request(req, new Callback() {

            @Override
            public void onFailure(Req req, int code, String msg) {
                LogUtil.e(TAG, "onFailure code : " + code + " msg " + msg);
                notifyFailure();
            }

            @Override
            public void onResponse(Req req, Resp resp) {
                // Success needs an HTTP success status, a non-empty body that parses as a JSON
                // object, and a code of 0. optInt also returns 0 when code is missing, so a body
                // without code counts as success.
                if (resp.isSuccessful()) {
                    if (resp.body() != null) {
                        String json = resp.body().string();
                        if (TextUtils.isEmpty(json)) {
                            LogUtil.w(TAG, "body is null 0");
                            notifyFailure();
                            return;
                        }
                        LogUtil.v(TAG, "body | " + json);

                        JSONObject body = null;
                        try {
                            body = new JSONObject(json);
                        } catch (JSONException e) {
                            LogUtil.e(TAG, "", e);
                        }
                        if (body == null) {
                            notifyFailure();
                            return;
                        }
                        int code = body.optInt(CODE_KEY);
                        if (0 == code) {
                            // This is the only place that marks the saved list as uploaded.
                            SpUtil.getInstance().save(HOT_WORD_RESULT_KEY, true);
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } else {
                            notifyFailure();
                        }
                    } else {
                        LogUtil.w(TAG, "body is null");
                        notifyFailure();
                    }
                } else {
                    LogUtil.w(TAG, "response code | " + resp.code());
                    notifyFailure();
                }
            }
        });
    }

    /**
     * Shared failure path for transport errors, a bad HTTP status, an empty or unparsable body and
     * a nonzero server code.
     */
    private void notifyFailure() {
        if (listener != null) {
            listener.onError(30300, null);
        }
    }
}
