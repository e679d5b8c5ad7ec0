/*
 * Builds the HTTP request that uploads a batch of stored trace entities. The body is one
 * PostEventDataDto serialized to JSON and sent as UTF-8 bytes, with one event per entity.
 * getParams fixes an octet-stream, encrypted request whose retry and secure flags come from the
 * constructor, and getRequestType marks it as a trace upload.
 */
package com.vivo.vcodeimpl.report;

import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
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

public class TraceUploadRequest extends BaseHttpRequest<JSONObject> {
    private static final String TAG = RuleUtil.genTag(TraceUploadRequest.class);
    private final List<TraceDbEntity> traceEntities;
    private final String appId;
    private final VersionInfo versionInfo;
    private boolean retryEnabled = false;
    private boolean secureEnabled = false;

    TraceUploadRequest(String url, ResponseListener<JSONObject> responseListener, List<TraceDbEntity> traceEntities, String appId, VersionInfo versionInfo, boolean retryEnabled,boolean secureEnabled) {
        super(url, null, responseListener);
        this.traceEntities = traceEntities;
        this.appId = appId;
        this.versionInfo = versionInfo;
        this.retryEnabled = retryEnabled;
        this.secureEnabled = secureEnabled;
    }

    @Override
    protected RequestConfig getParams() {
        return new RequestConfig.Builder()
                .setContentType("application/octet-stream")
                .setAppId(appId)
                .setRetryEnabled(retryEnabled)
                .setEncrypt(true)
                .setSecureEnabled(secureEnabled)
                .build();
    }

    @Override
    protected byte[] getBody() throws UnsupportedEncodingException {
        // The body is rebuilt from traceEntities on each call, and an empty JSON string yields a
        // null body.
        String params = doRequest();
        if (!TextUtils.isEmpty(params)) {
            return params.getBytes("UTF-8");
        }
        return null;
    }

    private String doRequest() {
        // moduleId is the inherited request field; it, not each entity's own module id, fills the
        // common params and every event's params.
        LogUtil.i(TAG, "upload trace " + moduleId);
        PostEventDataDto postEventDataDto = new PostEventDataDto();
        EventUtil.fillCommonParams(postEventDataDto, moduleId, versionInfo);

        final List<PostEventDataDto.PostEvent> events = new ArrayList<PostEventDataDto.PostEvent>();

        for (TraceDbEntity traceEntity : traceEntities) {
            Map<String, String> params = traceEntity.getParams();
            // Parameters are filtered through UserTagManager for the entity's own module and
            // event; when that returns null, the raw params are sent unchanged.
            Map<String, String> checkedParams = UserTagManager.checkParams(traceEntity.getModuleId(), traceEntity.getEventId(), params);
            if (checkedParams != null) {
                params = checkedParams;
            }
            PostEventDataDto.PostEvent event = new PostEventDataDto.PostEvent();
            EventUtil.fillEventParams(event, moduleId, traceEntity.getEventId());
            event.setEventId(traceEntity.getEventId());
            event.setRid(traceEntity.getRid());
            // The channel type is looked up from the event id alone.
            event.setType(EventUtil.getChannelType(traceEntity.getEventId()));
            //采集时立刻存入，所以是本条数据生成时的值
            event.setNo(String.valueOf(traceEntity.getNo()));
            //主卡的信息
            event.setMs(String.valueOf(traceEntity.getMs()));
            event.setParams(ParamUtil.mapToJsonString(params));
            event.setPreParams(ParamUtil.mapToJsonString(traceEntity.getPreParams()));
            // The sct value is looked up per module and event from ConfigChecker at upload time
            // rather than stored on the entity.
            event.setSct(ConfigChecker.getSct(moduleId, traceEntity.getEventId()));
            // The event time and start time are sent as decimal strings.
            event.setTo(String.valueOf(traceEntity.getEventTime()));
            event.setSt(String.valueOf(traceEntity.getStartTime()));
            // Both sid and tid were set in TraceEntityPreparer.setupEntity; an entity prepared
            // with an empty module history carries a null tid.
            event.setSid(traceEntity.getSid());
            event.setTid(traceEntity.getTraceId());
            events.add(event);
        }

        postEventDataDto.setEvents(events);
        String jsonData = JsonUtil.postEventDataDto2json(postEventDataDto);

        // The full payload, including params, is logged only in log-sensitive test mode.
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(TAG, "upload trace event: " + jsonData);
        }
        return jsonData;
    }

    @Override
    protected JsonParser<JSONObject> getParser() {
        return new IdentityJsonParser();
    }

    @Override
    protected int getRequestType() {
        // trace上报请求类型
        return 2;
    }
}
