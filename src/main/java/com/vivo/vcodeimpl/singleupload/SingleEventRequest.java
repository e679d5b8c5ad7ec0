/*
 * Sends one batch of stored single-event records as a signed octet-stream HTTP request. The body
 * is built lazily in getBody: each record's stored JSON is parsed back into a SingleEvent, merged
 * with values kept on the record, and collected into a PostEventDataDto along with common params
 * for the batch's version info. The encrypt and compress flags come from the caller, and a test
 * mode can log the whole body in chunks.
 */
package com.vivo.vcodeimpl.singleupload;

import android.text.TextUtils;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.db.single.SingleDbEntity;
import com.vivo.vcodeimpl.event.quality.QualityEventManager;
import com.vivo.vcodeimpl.http.BaseHttpRequest;
import com.vivo.vcodeimpl.http.IdentityJsonParser;
import com.vivo.vcodeimpl.http.JsonParser;
import com.vivo.vcodeimpl.http.RequestConfig;
import com.vivo.vcodeimpl.http.ResponseListener;
import com.vivo.vcodeimpl.net.PostEventDataDto;
import com.vivo.vcodeimpl.util.EventUtil;
import com.vivo.vcodeimpl.util.ParamUtil;
import com.vivo.vcodeimpl.util.UserTagManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SingleEventRequest extends BaseHttpRequest<JSONObject> {

    private static final String LOG_TAG = RuleUtil.genTag(SingleEventRequest.class);

    private final VersionInfo versionInfo;

    private final String appKey;

    private final List<SingleDbEntity> events;
    /**
     * encrypted receives the caller's checkStream value and compressed its check value; both go
     * into the RequestConfig.
     */
    private boolean encrypted = false;
    private boolean compressed = false;

    SingleEventRequest(String moduleId, ResponseListener<JSONObject> responseListener,
                       List<SingleDbEntity> events, String appKey, VersionInfo versionInfo, boolean encrypted, boolean compressed) {
        super(moduleId, null, responseListener);
        this.events = events;
        this.appKey = appKey;
        this.versionInfo = versionInfo;
        this.encrypted = encrypted;
        this.compressed = compressed;
    }

    /**
     * Example: 8,000 chars with chunkSize 3,800 gives 2 + 1 = 3 chunks, [0,3800), [3800,7600) and
     * [7600,8000), with the last end clipped by safeSubstring.
     */
    public static void logInChunks(String str, int chunkSize) {
        if (str.length() <= chunkSize) {
            LogUtil.d(LOG_TAG, "upload single list: " + str);
            return;
        }

        int totalLength = str.length();
        int numChunks = (totalLength / chunkSize) + (totalLength % chunkSize != 0 ? 1 : 0);

        for (int i = 0; i < numChunks; i++) {
            int start = i * chunkSize;
            int end = (i + 1) * chunkSize;
            String chunk = safeSubstring(str, start, end);
            LogUtil.d(LOG_TAG, "upload single list: " + chunk);
        }
    }

    /**
     * A start past the end gives null, a start equal to the length gives an empty string, and an
     * end past the length is clipped to the string's end.
     */
    public static String safeSubstring(String str, int startIndex, int endIndex) {
        if (startIndex > str.length()) {
            return null;
        }
        if (endIndex > str.length()) {
            return str.substring(startIndex);
        }
        return str.substring(startIndex, endIndex);
    }

    @Override
    protected RequestConfig getParams() {
        // The request is always signed and carries common params; encryption and compression
        // follow the two flags.
        return new RequestConfig.Builder()
                .contentType("application/octet-stream")
                .appKey(appKey)
                .encrypt(encrypted)
                .needSign(true)
                .needCommonParams(true)
                .compress(compressed)
                .build();
    }

    @Override
    protected byte[] getBody() throws UnsupportedEncodingException {
        // An empty or null body string gives a null body rather than an empty byte array.
        String str = doRequest();
        if (!TextUtils.isEmpty(str)) {
            return str.getBytes("UTF-8");
        }
        return null;
    }

    @Override
    protected JsonParser<JSONObject> getParser() {
        return new IdentityJsonParser();
    }

    @Override
    protected int getRequestType() {
        return 2;
    }

    /**
     * Common params are filled with the batch's version info, so every event in the body shares
     * one version.
     */
    private String doRequest() {
        LogUtil.i(LOG_TAG, "upload single " + moduleId);
        PostEventDataDto postData = new PostEventDataDto();
        EventUtil.fillCommonParams(postData, moduleId, versionInfo);

        List<PostEventDataDto.PostEvent> postEvents = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            SingleDbEntity dbEntity = events.get(i);
            SingleEvent singleEvent = JsonUtil.json2singleEvent(dbEntity.getFileId());
            // A record whose JSON cannot be parsed is counted with code 100 and left out, but the
            // rest of the batch is still sent.
            if (singleEvent == null) {
                QualityEventManager.getInstance().onParamFailedItem(moduleId, 100, dbEntity.getEventId());
            } else {
                Map<String, String> eventParams = singleEvent.getParams();
                // A non-null map from UserTagManager replaces the event's own params in the body.
                Map<String, String> interventionParams = UserTagManager.checkParams(singleEvent.getModuleId(), singleEvent.getEventId(), eventParams);
                if (interventionParams != null) {
                    eventParams = interventionParams;
                }
                PostEventDataDto.PostEvent item = new PostEventDataDto.PostEvent();
                EventUtil.fillEventParams(item, moduleId, singleEvent.getEventId());
                // Values saved on the record at build time are used here: url as the network
                // subtype, params as the main SIM and eventTime as the record time.
                item.setNo(dbEntity.getUrl());
                item.setEventId(singleEvent.getEventId());
                item.setRid(dbEntity.getRid());
                item.setDuration(singleEvent.getDuration());
                item.setMs(dbEntity.getParams());
                item.setType(EventUtil.getChannelType(singleEvent.getEventId()));
                item.setParams(ParamUtil.mapToJsonString(eventParams));
                item.setSct(ConfigChecker.getSct(moduleId, singleEvent.getEventId()));
                item.setSt(String.valueOf(singleEvent.getStartTime()));
                item.setTo(String.valueOf(dbEntity.getEventTime()));
                postEvents.add(item);
            }
        }
        postData.setEvents(postEvents);

        String postJson = JsonUtil.postEventDataDto2json(postData);
        // Logs the whole body in 3,800-char chunks only when the sensitive test mode is on.
        if (TestUtil.isLogSensitiveTestMode()) {
            logInChunks(postJson, 3800);
        }
        return postJson;
    }
}
