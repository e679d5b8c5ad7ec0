/*
 * Sends text to a remote content-review endpoint and records its verdict. checkAsync clears state
 * and posts the form on OkHttp's dispatcher; parseResponse then stores the returned status and
 * sequenceId, which callers poll through isResultReady and isPorn. checkSync sends the same kind
 * of form and returns the status code directly. Instance fields carry the result between the
 * network callback and the polling methods, and reset or a new async check clears them.
 */
package com.vivo.agent.speech;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.agent.base.device.DeviceInfo;
import com.vivo.agent.base.util.DeviceModelUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.web.dns.DnsProvider;
import com.vivo.agent.util.LogUtils2;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class PornChecker {
    private static final String TAG = "PornChecker";
    /**
     * Set only by parseResponse when resultType is 1; if still set, it is sent back with the next
     * request.
     */
    private String sequenceId;
    private String content;
    private static String baseUrl = "https://content-review.example/";
    /**
     * Status code from the last response; isPorn treats 3 as a hit, and 4 is used for failures.
     */
    private int status;
    private OkHttpClient httpClient;

     public  void checkAsync(final String content, String url) {
        sequenceId = null;
        status = 0;
        this.content = content;
        // Empty content sends nothing and leaves the cleared state, so isResultReady stays false.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Call call = buildRequest(content, url);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                // Only status changes here; sequenceId remains null from the reset above.
                status = 4; // failure
                LogUtils2.d(TAG, "onFailure error: ", e);
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                final ResponseBody responseBody = response.body();
                // A response without a body leaves status at 0, so the result never becomes ready
                // for this check.
                if (responseBody == null) {
                    return;
                }
                final String pornDetectResponse = responseBody.string();
                parseResponse(pornDetectResponse);
            }
        });
    }

     /**
      * Blocks the calling thread on execute. Any failure, whether no body, unparsable JSON, a
      * non-zero code or an IOException, comes back as 4.
      */
     public  int checkSync(final String content) {
         try {
             // Here the argument travels as the form's content field, and the request is sent with
             // type 1.
             Response response = buildRequest(null, content).execute();
             final ResponseBody responseBody = response.body();
             if (responseBody == null) {
                 return 4;
             }
             final String resJson = responseBody.string();
             try {
                 return parseResponse(resJson);
             } catch (Exception e) {
                 LogUtils2.d(TAG, "porn content ERROR:", e);
                 return 4;
             }
         } catch (IOException e) {
             LogUtils2.d(TAG, "onResponse error: ", e);
             return 4;
         }
     }

    /**
     * Ready needs both a sequenceId, which only a resultType 1 response supplies, and a status of
     * 1, 3 or 4.
     */
    public boolean isResultReady() {
         if (TextUtils.isEmpty(sequenceId)) {
            return false;
        }
        return status == 1 || status == 3 || status == 4;
    }

    public boolean isPorn() {
        return status == 3;
    }

    public String getContent() {
        return content;
    }

    public void reset() {
        sequenceId = null;
        status = 0;
        content = null;
    }

    private OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().dns(DnsProvider.getInstance()).build();
        }
        return httpClient;
    }

    /**
     * The first argument chooses the request type: empty gives type 1, otherwise type 2 with that
     * value as the url field; the second argument always goes in content. Blank values are dropped
     * by addParamIfNotEmpty, so an unset sequenceId is simply omitted.
     */
    private Call buildRequest (String url, String local) {
        FormBody.Builder paramsBuilder = new FormBody.Builder();
        String deviceVersion = SpecialStateBaseUtil.isAndroidQOrLater() ? DeviceInfo.getRomVersion() : "";
        addParamIfNotEmpty(paramsBuilder, "imei", deviceVersion);
        String oaid = DeviceInfo.getOaid();
        String vaid = DeviceInfo.getVaid();
        String aaid = DeviceInfo.getAaid();
        if (!TextUtils.isEmpty(oaid)) {
            addParamIfNotEmpty(paramsBuilder, "oaid", oaid);
        }
        if (!TextUtils.isEmpty(vaid)) {
            addParamIfNotEmpty(paramsBuilder, "vaid", vaid);
        }
        if (!TextUtils.isEmpty(aaid)) {
            addParamIfNotEmpty(paramsBuilder, "aaid", aaid);
        }
        addParamIfNotEmpty(paramsBuilder, "sysVer", DeviceInfo.getBbkVersion());
        addParamIfNotEmpty(paramsBuilder, "product", DeviceInfo.getBbkModel());
        addParamIfNotEmpty(paramsBuilder, "model", DeviceModelUtils.getModel());
        addParamIfNotEmpty(paramsBuilder, "appVer", "14.8.7.11");
        if (TextUtils.isEmpty(url)) {
            addParamIfNotEmpty(paramsBuilder, "type", "1");
        } else {
            addParamIfNotEmpty(paramsBuilder, "type", "2");
            addParamIfNotEmpty(paramsBuilder, "url", url);
        }
        addParamIfNotEmpty(paramsBuilder, "content", local);
        addParamIfNotEmpty(paramsBuilder, "sequenceId", sequenceId);

        Request request = new Request.Builder().url(Uri.parse(baseUrl).buildUpon().appendEncodedPath("/sensitive/content/screen/reading").build().toString()).post(paramsBuilder.build()).build();
        return getHttpClient().newCall(request);
    }

    /**
     * Returns data.status (0 if absent) when code is 0, and 4 for a non-zero code, missing fields
     * or malformed JSON. The instance fields change only for resultType 1, so other result types
     * report a status that isPorn never sees.
     */
    private int parseResponse(String pornDetectResponse) {
        try {
            JSONObject jsStr = new JSONObject(pornDetectResponse);
            if (jsStr.getInt("code") == 0) {
                JSONObject dataData = jsStr.getJSONObject("data");
                int statusCode = dataData.optInt("status", 0);
                int resultType = dataData.getInt("resultType");
                if (resultType == 1) {
                    this.sequenceId = dataData.getString("sequenceId");
                    status = statusCode;
                }
                LogUtils2.d(TAG, "resultType=" + resultType + ", status=" + statusCode + ", sequenceId=" + sequenceId);
                return statusCode;
            }
        } catch (Exception e) {
            LogUtils2.d(TAG, "parsePornData ERROR:", e);
        }
        return 4;
    }

    private static void addParamIfNotEmpty(FormBody.Builder paramsBuilder, String key, String value) {
        // Null or empty values are skipped. add form-encodes the raw value before sending.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            paramsBuilder.add(key, value);
        }
    }
}
