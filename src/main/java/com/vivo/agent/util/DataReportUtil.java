package com.vivo.agent.util;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.agent.base.util.LogUtils;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's data reporting. Events go to the vcode tracker under module "032", the same module
 * the base reporter (com.vivo.agent.base.util.DataReportUtil) uses: ids of the form
 * "aaa|bbb|cc|032" are trace events, ids of the form "00012|032" single (timed) events. Reports
 * are queued on one worker thread and dropped while reporting is off (the user has not agreed
 * to the experience program).
 */
public class DataReportUtil {
    private static final String TAG = "DataReportUtil";
    public static final String MODULE_ID = "032";
    public static final String DEFAULT_APP_ID = "1";
    public static final String APP_ID = DEFAULT_APP_ID;
    public static final String EVENT_CODE_ONE = "000|001|01|032";
    private static final String EVENT_PULL = "00004|032";
    private static final String EVENT_VERTICAL_SCENE = "00005|032";
    private static final String EVENT_ORDER_RESULT = "00006|032";
    private static final String EVENT_AWAKE = "00002|032";
    private static final String EVENT_SWITCH_STATE = "014|005|01|032";

    public static String code24400 = "24400";
    public static String code24500 = "24500";
    public static String code25600 = "25600";
    public static String typeOne = "1";
    public static String typeTwo = "2";
    public static String typeThree = "3";

    private static volatile DataReportUtil sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(
            r -> new Thread(r, "data-report"));
    private volatile boolean mReportEnabled;
    private volatile String mHotCommands = "";
    private volatile Map<String, String> mWakeUpInfo = new HashMap<>();

    public static DataReportUtil getInstance() {
        if (sInstance == null) {
            synchronized (DataReportUtil.class) {
                if (sInstance == null) {
                    sInstance = new DataReportUtil();
                }
            }
        }
        return sInstance;
    }

    public static DataReportUtil getInstanceHolder() {
        return getInstance();
    }

    public static String getCode24400() {
        return code24400;
    }

    public static String getCode24500() {
        return code24500;
    }

    public static String getCode25600() {
        return code25600;
    }

    public static String getTypeTwo() {
        return typeTwo;
    }

    public void setReportEnabled(boolean enabled) {
        mReportEnabled = enabled;
    }

    public boolean isReportEnabled() {
        return mReportEnabled;
    }

    private static Map<String, String> copy(Map<String, String> params) {
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    map.put(e.getKey(), e.getValue());
                }
            }
        }
        map.put("uuid", UUID.randomUUID().toString());
        return map;
    }

    private void post(Runnable task) {
        if (!mReportEnabled) {
            return;
        }
        try {
            mExecutor.execute(task);
        } catch (Exception e) {
            LogUtils.w(TAG, "post report failed: " + e.getMessage());
        }
    }

    private void trace(String eventId, Map<String, String> params) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        final Map<String, String> map = copy(params);
        post(() -> Tracker.onTraceEvent(new TraceEvent(MODULE_ID, eventId, map)));
    }

    private void single(String eventId, long duration, Map<String, String> params) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        final Map<String, String> map = copy(params);
        map.put("duration", String.valueOf(duration));
        final long start = System.currentTimeMillis();
        post(() -> Tracker.onSingleEvent(new SingleEvent(MODULE_ID, eventId, start, Math.max(duration, 0L), map)));
    }

    public void scheduleReport(String eventId, Map<String, String> params) {
        trace(eventId, params);
    }

    public void scheduleReport(String eventId, Map<String, String> params, boolean immediately) {
        trace(eventId, params);
    }

    public void scheduleEventReport(String eventId, Map<String, String> params) {
        trace(eventId, params);
    }

    public void scheduleTraceReport(String eventId, Map<String, String> params) {
        trace(eventId, params);
    }

    public void report(String eventId, Map<String, String> params) {
        trace(eventId, params);
    }

    /**
     * Reports how long the previous action took, when one was measured, as the duration event;
     * time (epoch millis as text) starts the next action of the given type.
     */
    @SuppressWarnings("unchecked")
    public void report(String time, String type) {
        Map<String, String> map = com.vivo.agent.base.util.AgentSessionInfo.buildDurationMap(Long.parseLong(time), type);
        if (map != null) {
            trace("000|006|30|032", map);
        }
    }

    public void scheduleOnlineReport(String eventId, long duration, Map<String, String> params) {
        single(eventId, duration, params);
    }

    public void reportDurationEvent(String eventId, long duration) {
        single(eventId, duration, null);
    }

    public void reportSwitchState(String eventId, boolean open) {
        Map<String, String> params = new HashMap<>();
        params.put("state", open ? "1" : "0");
        trace(TextUtils.isEmpty(eventId) ? EVENT_SWITCH_STATE : eventId, params);
    }

    /**
     * An app, H5 page or quick app the assistant opened for a command.
     */
    public void reportPullEvent(String target, String type, String sessionId, String source,
            String action, boolean success) {
        Map<String, String> params = new HashMap<>();
        params.put("pull_target", target == null ? "" : target);
        params.put("pull_type", type == null ? "" : type);
        params.put("sessionid", sessionId == null ? "" : sessionId);
        params.put("source", source == null ? "" : source);
        params.put("action", action == null ? "" : action);
        params.put("result", success ? "1" : "0");
        single(EVENT_PULL, -1L, params);
    }

    public void reportVerticalScene(boolean success, int reason, int sceneId, Map<String, String> extra) {
        Map<String, String> params = new HashMap<>();
        if (extra != null) {
            params.putAll(extra);
        }
        params.put("result", success ? "1" : "0");
        params.put("reason", String.valueOf(reason));
        params.put("scene_id", String.valueOf(sceneId));
        single(EVENT_VERTICAL_SCENE, -1L, params);
    }

    public void reportOrderResult(String domain, String intent, String step, String result, String content) {
        Map<String, String> params = new HashMap<>();
        params.put("domain", domain);
        params.put("intent", intent);
        params.put("step", step);
        params.put("result", result);
        params.put("content", content == null ? "" : content);
        single(EVENT_ORDER_RESULT, -1L, params);
    }

    /**
     * Keeps how the assistant was woken (button, headset, voice...) for the next awake report.
     */
    public void saveWakeUpInfo(String wakeupWay, String wakeupWord, String extra) {
        Map<String, String> info = new HashMap<>();
        info.put("wakeup_way", wakeupWay == null ? "" : wakeupWay);
        if (wakeupWord != null) {
            info.put("wakeup_word", wakeupWord);
        }
        if (extra != null) {
            info.put("extra", extra);
        }
        mWakeUpInfo = info;
    }

    public Map<String, String> getWakeUpInfo() {
        return mWakeUpInfo;
    }

    public void reportAwakeInfo() {
        Map<String, String> params = new HashMap<>(mWakeUpInfo);
        params.put("hot_commands", mHotCommands);
        single(EVENT_AWAKE, -1L, params);
    }

    public void setHotCommands(List<?> hotCommands) {
        mHotCommands = hotCommands == null ? "" : String.valueOf(hotCommands);
    }

    public String getHotCommands() {
        return mHotCommands;
    }

    public void recordAgreement(boolean isAgree, String type, String landingPage) {
        com.vivo.agent.base.util.DataReportUtil.Companion.getInstance().recordAgreement(isAgree, type, landingPage);
    }

    /** Host of a URL, e.g. "m.example.com"; "" when there is none. */
    public String extractDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            String host = Uri.parse(url).getHost();
            return host == null ? "" : host;
        } catch (Exception e) {
            return "";
        }
    }

    /** Last two labels of the host, e.g. "example.com" for "m.example.com". */
    public String getTopDomain(String url) {
        String host = extractDomain(url);
        String[] parts = host.split("\\.");
        if (parts.length <= 2) {
            return host;
        }
        return parts[parts.length - 2] + "." + parts[parts.length - 1];
    }

    /** Quick-app (hap://app/<package>/...) pages report their package; web pages their top domain. */
    public String getHybirdTopDomain(String url) {
        if (url != null && url.startsWith("hap")) {
            List<String> segments = Uri.parse(url).getPathSegments();
            String host = Uri.parse(url).getHost();
            if ("app".equals(host) && segments != null && !segments.isEmpty()) {
                return segments.get(0);
            }
            return host == null ? "" : host;
        }
        return getTopDomain(url);
    }
}
