/*
 * Turns a SingleEvent into a SingleDbEntity and starts the HTTP request for a list of such
 * records. buildEventRecord serializes the event with buildEventJson and puts derived values (JSON
 * size, network subtype, version JSON, random delay) into the record's fields, and
 * sendSingleReport checks its inputs before it executes a SingleEventRequest.
 */
package com.vivo.vcodeimpl.singleupload;

import android.text.TextUtils;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.DeviceUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.db.single.SingleDbEntity;
import com.vivo.vcodeimpl.event.quality.QualityEventManager;
import com.vivo.vcodeimpl.http.ResponseListener;
import com.vivo.vcodeimpl.util.EventUtil;
import com.vivo.vcodeimpl.util.ParamUtil;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时上报Helper
 **/
public class SingleEventHelper {
    private static final String LOG_TAG = RuleUtil.genTag(SingleEventHelper.class);

    private SingleEventHelper() {
    }

    static void sendSingleReport(String moduleId, List<SingleDbEntity> list, String appKey, VersionInfo versionInfo, ResponseListener<JSONObject> listener, boolean checkStream, boolean check) {
        // With no listener there is nobody to report to, so the call returns without sending
        // anything.
        if (listener == null) {
            return;
        }
        // Bad input is reported at once through onError with code 6 on the caller's thread, and no
        // request is made.
        if (!RuleUtil.isLegalModuleId(moduleId) || list == null || list.isEmpty() || TextUtils.isEmpty(appKey)) {
            listener.onError(6, "report params illegal!");
            return;
        }
        LogUtil.d(LOG_TAG, "reportSingleDataList " + appKey);
        new SingleEventRequest(moduleId, listener, list, appKey, versionInfo, checkStream, check).execute();
    }

    /**
     * The record's fields hold: fileId the event JSON, params the main SIM, url the network
     * subtype, startTime the JSON byte length used for batch sizing, retryTimes the net type code
     * (1 without config), filePath the module version JSON, and delayTime a random delay.
     */
    public static SingleDbEntity buildEventRecord(SingleEvent single) {
        SingleDbEntity entity;
        // An empty rid uses the no-argument constructor, and a non-empty one is passed through so
        // the record keeps the caller's rid.
        if (TextUtils.isEmpty(single.getRid())) {
            entity = new SingleDbEntity();
        } else {
            entity = new SingleDbEntity(single.getRid());
        }
        entity.setModuleId(single.getModuleId());
        entity.setEventId(single.getEventId());
        entity.setEventTime(System.currentTimeMillis());
        String fileId = buildEventJson(single);
        // If the JSON cannot be built, the event is counted as a parameter failure with code 100
        // and null is returned, and callers then drop the event.
        if (fileId == null) {
            QualityEventManager.getInstance().onParamFailedItem(single.getModuleId(), 100, entity.getEventId());
            return null;
        }
        entity.setFileId(fileId);
        entity.setParams(DeviceUtil.getMainSim(TrackerConfigImpl.getInstance().getContext()));
        entity.setUrl(String.valueOf(NetworkUtils.getNetWorkSubType()));
        entity.setStartTime((long) fileId.getBytes().length);
        ModuleConfig.EventConfig eventConfig = ModuleConfigManager.getInstance().getEventConfig(entity.getModuleId(), entity.getEventId());
        if (eventConfig == null) {
            entity.setRetryTimes(1);
        } else {
            entity.setRetryTimes(eventConfig.getNetTypeCode());
        }
        entity.setFilePath(EventUtil.getModuleVersionJson(single.getModuleId()));
        int maxDelayHours = 0;
        Map<String, String> params = single.getParams();
        // The "_vcode_regular_report" param gives the maximum delay in hours, for example "3"
        // gives 3; a value that is not a number is logged and leaves 0.
        if (params != null && params.containsKey("_vcode_regular_report")) {
            try {
                maxDelayHours = Integer.parseInt(params.get("_vcode_regular_report"));
            } catch (NumberFormatException e) {
                LogUtil.e(LOG_TAG, "parse delay time error!");
            }
        }
        // 下发配置中有该事件的随机上报时间时，优先使用配置中的值
        if (eventConfig != null) {
            int requestRandomDelay = eventConfig.getRandomDelay();
            if (requestRandomDelay > 0) {
                maxDelayHours = requestRandomDelay;
            }
        }
        // Clamped to 0..12 hours; for example a configured 20 becomes 12.
        if (maxDelayHours < 0) {
            maxDelayHours = 0;
        } else if (maxDelayHours > 12) {
            maxDelayHours = 12;
        }
        // 12 * 3600 * 1000 = 43,200,000 fits in an int, so the delay is a uniform millisecond
        // value in [0, 43,200,000) at most, or 0 when no delay is set.
        int delay = maxDelayHours > 0 ? new Random().nextInt(maxDelayHours * 3600 * 1000) : 0;
        LogUtil.d(LOG_TAG, "set " + single.getEventId() + " delay " + delay);
        entity.setDelayTime(delay);
        return entity;
    }

    /**
     * Builds the JSON that SingleEventRequest later parses back with JsonUtil.json2singleEvent; a
     * JSONException gives null.
     */
    private static String buildEventJson(SingleEvent single) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mModuleId", single.getModuleId());
            jsonObject.put("mEventId", single.getEventId());
            jsonObject.put("mStartTime", single.getStartTime());
            jsonObject.put("mDuration", single.getDuration());
            jsonObject.put("mParams", ParamUtil.mapToJson(single.getAllParams()));
            jsonObject.put("mRid", single.getRid());
            return jsonObject.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
