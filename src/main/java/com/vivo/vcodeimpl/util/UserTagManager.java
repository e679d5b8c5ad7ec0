/*
 * Adds to event parameters and enforces rules on them. addSingleEventParams and
 * addTraceEventParams apply the same steps to their two event types: package name and version code
 * for layer-5 modules, the module's common statuses as JSON text, and the process-wide user tag
 * set through setUserTag. checkParams removes parameters that are not in an event's configured
 * name list or the common keys. handleTimeExc turns the _time_exc parameter into a flag on the
 * stored entity.
 */
package com.vivo.vcodeimpl.util;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.PackageUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.core.AppInfo;
import com.vivo.vcodeimpl.db.interf.DbEntity;
import com.vivo.vcodeimpl.event.quality.QualityEventManager;
import com.vivo.vcodeimpl.log.DebugLog;
import com.vivo.vcodeimpl.status.GlobalManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserTagManager {

    private static final String TAG = RuleUtil.genTag(UserTagManager.class);

    /**
     * Keys that pass checkParams for every event, including the keys the add methods insert.
     */
    private static final String[] COMMON_PARAM_KEYS = new String[] {"_app_package",
    "_app_version_code", "__vcode_fid", "uriId",
    "uuid", "_vcode_common_status", "_vcode_regular_report",
    "_user_tag"};

    /**
     * Static and shared by all events; while it is null, no _user_tag is added.
     */
    private static String userTag;

    public static void setUserTag(String tag) {
        userTag = tag;
    }

    //从参数中取出_time_exc，为"1"时设置timeExc，并移除该参数
    public static void handleTimeExc(Map<String, String> params, DbEntity dbEntity) {
        if (MapUtil.isMapEmpty(params)) {
            return;
        }
        Object timeExc = params.get("_time_exc");
        if (timeExc == null) {
            return;
        }
        // A value that is not a String stays in the map untouched.
        if (!(timeExc instanceof String)) {
            return;
        }

        if ("1".equals(timeExc)) {
            dbEntity.setTimeExc(1);
            DebugLog.logDebug(TAG, dbEntity.getEventId() + " time exc");
        }

        // Any String value is removed here, whether or not it was "1", so it is not sent on with
        // the event.
        params.remove("_time_exc");
    }

    /**
     * Returns null when there is nothing to check or nothing was removed, and otherwise returns
     * the same params map after trimming. Null params, a missing event config, a null name list or
     * a disabled check flag all skip the check.
     */
    public static Map<String, String> checkParams(String moduleId, String eventId, Map<String, String> params) {
        Map<String, String> defectParams = null;
        if (params == null) {
            return null;
        }
        ModuleConfig.EventConfig eventConfig = ModuleConfigManager.getInstance().getEventConfig(moduleId, eventId);

        if (eventConfig == null) {
            LogUtil.d(TAG, "checkParams eventConfig == null");
            return null;
        }

        List<String> paramsName = eventConfig.getParamsName();

        if (paramsName == null || !eventConfig.isCheckFlag()) {
            return null;
        }
        // The common keys are appended to the list taken from the event config itself, not to a
        // copy.
        for (int i = 0; i < COMMON_PARAM_KEYS.length; i++) {
            paramsName.add(COMMON_PARAM_KEYS[i]);
        }

        //待删除的参数名列表
        List<String> deleteParamName = new ArrayList<>();
        Iterator<String> keys = params.keySet().iterator();
        while (keys.hasNext()) {
            String paramName = keys.next();
            if (!paramsName.contains(paramName)) {
                //获取到了非白名单参数，add进待删除列表
                deleteParamName.add(buildParamKey(eventId, paramName));
                //移除该非白名单参数
                keys.remove();
            }
        }

        if (deleteParamName.size() > 0) {
            if (TestUtil.isLogSensitiveTestMode()) {
                LogUtil.d(TAG, eventId + " params check delete: " + deleteParamName.size());
            }
            defectParams = params;
            // Reports every removed name in one call, each one in the form built by buildParamKey.
            QualityEventManager.getInstance().onParamFailedList(moduleId, 0, deleteParamName);
        }

        return defectParams;
    }

    public static void addSingleEventParams(SingleEvent singleEvent) {
        if (!RuleUtil.isLegalModuleId(singleEvent.getModuleId())) {
            return;
        }

        Map<String, String> params = singleEvent.getParams();
        if (params == null) {
            // The new map is written back by setParams at the end, so events without params still
            // receive the common ones.
            params = new HashMap<>();
        }
        //add packageName & versioncode
        if (AppInfo.getModuleLayer(singleEvent.getModuleId()) == 5) {
            params.put("_app_package", TrackerConfigImpl.getInstance().getContext().getPackageName());
            params.put("_app_version_code", String.valueOf(PackageUtil.getAppVersionCode(TrackerConfigImpl.getInstance().getContext())));
        }

        Map<String, String> commonStatus = GlobalManager.getInstance().getModuleStatuses(singleEvent.getModuleId(), singleEvent.getEventId());

        if (commonStatus != null) {
            JSONObject commonStatusJson = ParamUtil.mapToJson(commonStatus);
            // Skipped when the status map is empty, because mapToJson returns null in that case.
            if (commonStatusJson != null) {
                params.put("_vcode_common_status", commonStatusJson.toString());
            }
        }

        if (userTag != null) {
            params.put("_user_tag", userTag);
        }

        singleEvent.setParams(params);
    }

    public static void addTraceEventParams(TraceEvent traceEvent) {
        if (!RuleUtil.isLegalModuleId(traceEvent.getModuleId())) {
            return;
        }

        Map<String, String> params = traceEvent.getParams();
        if (params == null) {
            // The new map is written back by setParams below, just as for single events.
            params = new HashMap<>();
        }

        if (AppInfo.getModuleLayer(traceEvent.getModuleId()) == 5) {
            params.put("_app_package", TrackerConfigImpl.getInstance().getContext().getPackageName());
            params.put("_app_version_code", String.valueOf(PackageUtil.getAppVersionCode(TrackerConfigImpl.getInstance().getContext())));
        }

        Map<String, String> commonStatus = GlobalManager.getInstance().getModuleStatuses(traceEvent.getModuleId(), traceEvent.getEventId());
        if (commonStatus != null) {
            JSONObject commonStatusJson = ParamUtil.mapToJson(commonStatus);
            if (commonStatusJson != null) {
                params.put("_vcode_common_status", commonStatusJson.toString());
            }
        }

        if (userTag != null) {
            params.put("_user_tag", userTag);
        }

        traceEvent.setParams(params);
    }

    /**
     * Joins the parts with '&'. For example, event "E1" and param "x" give "E1&" + SDK version +
     * "&" + app version code + "&x".
     */
    private static String buildParamKey(String eventId, String paramName) {
        return eventId + "&" + EventUtil.getSdkVersion() + "&" + getAppVersionCodeString() + "&" + paramName;
    }

    private static String getAppVersionCodeString() {
        return String.valueOf(PackageUtil.getAppVersionCode(TrackerConfigImpl.getInstance().getContext()));
    }
}
