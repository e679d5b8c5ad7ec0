/*
 * Gathers the fields of one voice-interaction session into the concurrent map of a shared
 * SessionData as events arrive, and uploads each finished session to the server. setParam routes
 * each field by key: a wake-up type closes the current session and opens a new one, an ASR or NLU
 * field opens a session if none is open, and several result or error keys end the session at once.
 * reportSessionData normalizes the fields, queues a local report, and builds a JSON copy with
 * event time and client version. It then uploads that copy asynchronously, remembers the id as
 * lastSessionId and clears the map. getProId can hand out an id before any session exists; the
 * next session to open adopts that pending id.
 */
package com.vivo.agent.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceInfo;
import com.vivo.agent.base.device.IdProvider;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.AppVersionUtils;
import com.vivo.agent.base.util.CommonParamsUtils;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.model.bean.SessionData;
import com.vivo.agent.network.ApiClient;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.util.ActionReportUtil;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aisdk.net.vrct.VRCTClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton, so every caller reads and changes the same sessionData, pending id and
 * timing fields.
 */
public class AppIdManager {
    private static String logTag = "SessionDataManager";
    /**
     * Id handed out by getProId before a session is open; whichever path opens the next session
     * adopts it and sets this to "" so it is used only once.
     */
    private String pendingSessionId;
    private SessionData sessionData;
    /**
     * Cap for clientTime: a measured interval above 30000 ms is recorded as 30000.
     */
    private final long THIRTY_SECONDS = 30000;
    /**
     * Time clientIntent was last set; -1 means it has not been set yet, and then a clientResult
     * records no clientTime.
     */
    private long startTime = -1;
    /**
     * Id of the last uploaded session, copied into the lastId field of later sessions so they link
     * back to it.
     */
    private String lastSessionId;

    /**
     * Volatile so a thread that skips the lock in getInstance still sees a fully constructed
     * instance.
     */
    private volatile static AppIdManager instance;

    private AppIdManager() {
        sessionData = new SessionData();
    }

    /**
     * Double-checked locking: the outer check avoids locking once the instance exists, and the
     * inner check stops two racing threads from both constructing one.
     */
    public static AppIdManager getInstance() {
        if (instance == null) {
            synchronized (AppIdManager.class) {
                if (instance == null) {
                    instance = new AppIdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the open session's id if there is one; otherwise it returns the pending id, creating
     * it on first use, so repeated calls before a session opens give the same value.
     */
    public String getProId() {
        LogUtils2.error(logTag, "getProID");
        if (!TextUtils.isEmpty(sessionData.getConcurrent(SessionData.idKey))) {
            return sessionData.getConcurrent(SessionData.idKey);
        }
        if (!TextUtils.isEmpty(pendingSessionId)) {
            return pendingSessionId;
        }
        pendingSessionId = generateProId();
        return pendingSessionId;
    }

    public String getSessionValue() {
        if (sessionData != null) {
            return sessionData.getConcurrent(SessionData.appId);
        }
        return null;
    }

    public String getLastSessionId() {
        return lastSessionId;
    }

    public void clearSessionData() {
        if (sessionData != null) {
            sessionData.clearConcurrent();
        }
    }

    /**
     * Uploads only when a session id exists and NLU has recorded either a skill id or an error
     * code.
     */
    public void reportIfReady() {
        if (!TextUtils.isEmpty(sessionData.getConcurrent(SessionData.idKey))
                && (!TextUtils.isEmpty(sessionData.getConcurrent(SessionData.nluId))
                || !TextUtils.isEmpty(sessionData.getConcurrent(SessionData.nluErrorCode)))) {
            reportSessionData();
        }
    }

    public String getWakeUpType() {
        LogUtils2.error(logTag, "getWakeUpType");
        return sessionData.getConcurrent(SessionData.wakeUpType);
    }

    /**
     * Clears only the plain map; the session fields in the concurrent map are left as they are.
     */
    public void resetSession() {
        sessionData.clearPlain();
    }

    public void putParam(String key, String value) {
        sessionData.putPlain(key, value);
    }

    public String getParam(String key) {
        return sessionData.getPlain(key);
    }

    /**
     * Routes one session field by key. An empty key is ignored, and an empty value is stored as
     * the string "null", while valueEmpty keeps the original emptiness for the asrId check.
     * Synchronized on this instance, so calls to setParam run one at a time.
     */
    public synchronized void setParam(String key, String value) {
        LogUtils2.debug(logTag, "setParame , key = " + key);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        boolean valueEmpty = TextUtils.isEmpty(value);
        if (valueEmpty) {
            value = "null";
        }
        if (sessionData == null) {
            sessionData = new SessionData();
        }
        //唤醒类型设置
        if (SessionData.wakeUpType.equals(key)) {
            LogUtils2.debug(logTag, "type = " + value);
            // A code11 wake-up first sets ttsResult to "Pause" if none was recorded, and drops a
            // code13 session that has no ASR text without reporting it.
            if (SessionData.code11.equals(value)) {
                if (sessionData != null && TextUtils.isEmpty(sessionData.getConcurrent(SessionData.ttsResult))) {
                    sessionData.putConcurrent(SessionData.ttsResult, "Pause");
                }

                if (sessionData != null && (SessionData.code13.equals(sessionData.getConcurrent(SessionData.wakeUpType)) && TextUtils.isEmpty(sessionData.getConcurrent(SessionData.asrText)))) {
                    LogUtils2.debug(logTag, "clear ");
                    sessionData.clearConcurrent();
                }
            }

            // Ends the previous session before the new wake-up; reportSessionData uploads nothing
            // if that session has no id.
            reportSessionData();
            // Still needed because reportSessionData returns early without clearing when there is
            // no id.
            sessionData.clearConcurrent();

            //上次会话ID放入lastId中
            if (sessionData != null && lastSessionId != null) {
                sessionData.putConcurrent(SessionData.lastId, lastSessionId);
            }
            //调用reportSessionData后会清空concurrentMap，在此重新设置idKey
            if (!TextUtils.isEmpty(pendingSessionId)) {
                sessionData.putConcurrent(SessionData.idKey, pendingSessionId);
                pendingSessionId = "";
            } else {
                // With no pending id, a new idKey is generated here.
                setNewProId();
            }
            // Lock-screen state and orientation are captured at wake-up, after the new id is set
            // and before the wake-up type itself is stored.
            int orientation = AgentApplication.getContext().getResources().getConfiguration().orientation;
            if (sessionData != null) {
                sessionData.putConcurrent(SessionData.wakeUpIsLock,String.valueOf(SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext())));
                sessionData.putConcurrent(SessionData.wakeUpScreen,orientation + "");
                sessionData.putConcurrent(key, value);
            }
            return;
        }

        //ASR Id值存入
        if (sessionData != null && SessionData.asrId.equals(key)) {
            // With no open session, an ASR id first reports any leftover fields, then opens a
            // code13 session from the pending id or a fresh one.
            if (sessionData != null && TextUtils.isEmpty(sessionData.getConcurrent(SessionData.idKey))) {
                reportSessionData();
                sessionData.putConcurrent(SessionData.wakeUpType, SessionData.code13);
                //使用已生成的PendingSessionId
                if (!TextUtils.isEmpty(pendingSessionId)) {
                    sessionData.putConcurrent(SessionData.idKey, pendingSessionId);
                    pendingSessionId = "";
                } else {
                    sessionData.putConcurrent(SessionData.idKey, generateProId());
                }
            }

            // A non-empty ASR id then reports at once, which clears the map; an empty one is
            // stored as "null" and the session stays open.
            sessionData.putConcurrent(key, value);
            //ASR_ID非空时触发上报，并清除concurrentMap
            if (!valueEmpty) {
                reportSessionData();
            }
            return;
        }

        //上报ASR Status
        if (sessionData != null && SessionData.asrText.equals(key)) {
            // ASR text also records the current speech engine status; the text itself is stored by
            // the final else branch.
            sessionData.putConcurrent(SessionData.asrEngineType, SmartVoiceManager.getInstance().getSpeechStatus() + "");
        }
        if (sessionData != null && SessionData.asrErrorCode.equals(key)) {
            sessionData.putConcurrent(key, value);
            // Error codes 201, 10140, 10118, eventCode90001 and eventCode90003 are only stored;
            // any other ASR error code ends the session.
            if (!"201".equals(value) && !"10140".equals(value) && !"10118".equals(value) && !TextUtils.equals(value, SessionData.eventCode90001) && !TextUtils.equals(value, SessionData.eventCode90003)) {
                reportSessionData();
            }
            return;
        }
        //clientIntent开始时间
        if (sessionData != null && SessionData.clientIntent.equals(key)) {
            // Only stamps the start; clientIntent itself is stored by the final else branch.
            startTime = System.currentTimeMillis();
        }
        //clientResult 结束时间
        if (sessionData != null && SessionData.clientResult.equals(key) && startTime != -1) {
            // Example: clientResult 45000 ms after clientIntent records "30000", and 1200 ms
            // records "1200"; the clientResult value is stored further down.
            long interval = System.currentTimeMillis() - startTime;
            sessionData.putConcurrent(SessionData.clientTime, interval > THIRTY_SECONDS ? THIRTY_SECONDS + "" : interval + "");
        }

        //NLU技能ID
        // 无会话ID时，NLU数据创建一条新会话
        if (sessionData != null && SessionData.nluId.equals(key)) {
            // NLU data with no open session opens one marked code11; unlike the ASR path, nothing
            // is reported first.
            if (sessionData != null && TextUtils.isEmpty(sessionData.getConcurrent(SessionData.idKey))) {
                sessionData.putConcurrent(SessionData.wakeUpType, SessionData.code11);
                //使用已生成的PendingSessionId
                if (!TextUtils.isEmpty(pendingSessionId)) {
                    sessionData.putConcurrent(SessionData.idKey, pendingSessionId);
                    pendingSessionId = "";
                } else {
                    sessionData.putConcurrent(SessionData.idKey, generateProId());
                }
            }
            sessionData.putConcurrent(key, value);
            return;
        }
        if (sessionData != null && SessionData.nluErrorCode.equals(key)) {
            sessionData.putConcurrent(key, value);

            // An NLU error also snapshots connection state, network type, connectivity and drive
            // mode, then ends the session. Network types outside 1 to 5 leave nettype unset.
            sessionData.putConcurrent("isConnected", VRCTClient.getInstance().isConnected() + "");
            int netStatus = NetworkUtils.getNetworkType(AgentApplication.getContext());
            switch (netStatus) {
                case 4:
                    sessionData.putConcurrent("nettype", "wifi");
                    break;
                case 3:
                    sessionData.putConcurrent("nettype", "4G");
                    break;
                case 2:
                    sessionData.putConcurrent("nettype", "3G");
                    break;
                case 1:
                    sessionData.putConcurrent("nettype", "2G");
                    break;
                case 5:
                    sessionData.putConcurrent("nettype", "other");
                    break;
            }
            boolean networkConnected = NetworkUtils.isNetworkConnected(AgentApplication.getContext());
            sessionData.putConcurrent("netstatus", networkConnected + "");
            sessionData.putConcurrent("carModeOpen", ExecutorStatus.isDriveModeEnabled() + "");
            reportSessionData();
            return;
        }
        if (sessionData != null && SessionData.clientApp.equals(key)) {
            sessionData.putConcurrent(key, value);
            if (!TextUtils.isEmpty(value)) {
                // Stores the version code of the named client app next to its name.
                sessionData.putConcurrent(SessionData.clientAppVersion, ActionReportUtil.getVersionCode(AgentApplication.getContext(), value) + "");
            }
            return;
        }
        if (sessionData != null && SessionData.ttsResult.equals(key)) {
            sessionData.putConcurrent(key, value);
            // A TTS result of "0" or "Pause" ends the session only when ttsText was recorded;
            // other results are only stored.
            if ((TextUtils.equals("0", value) || TextUtils.equals("Pause", value)) && !TextUtils.isEmpty((CharSequence) sessionData.getConcurrentMap().get(SessionData.ttsText))) {
                reportSessionData();
            }
            return;
        }

        if (sessionData != null && SessionData.clientResult.equals(key)) {
            sessionData.putConcurrent(key, value);
            // With executor switch 15 on, clientResult is stored but the session stays open for a
            // later report.
            if (ExecutorStatus.getInstance().getSwitchStatus(15)) {
                return;
            }
            reportSessionData();
        } else if (sessionData != null) {
            sessionData.putConcurrent(key, value);
        }
    }

    /**
     * Called from setParam while its lock is held.
     */
    private void setNewProId() {
        sessionData.putConcurrent(SessionData.idKey, generateProId());
    }

    /**
     * Opens a code13 session only when none is open and asrTime is already recorded. The report
     * call cannot upload here without an id, but it still copies lastSessionId into lastId.
     */
    public void startAutomaticSession() {
        //会话已经存在则不处理
        if (sessionData != null && TextUtils.isEmpty(sessionData.getConcurrent(SessionData.idKey)) && !TextUtils.isEmpty((CharSequence) sessionData.getConcurrentMap().get(SessionData.asrTime))) {
            LogUtils2.debug(logTag, "WAKEUP_TYPE_AUTOMATIC");
            reportSessionData();
            sessionData.putConcurrent(SessionData.wakeUpType, SessionData.code13);
            if (!TextUtils.isEmpty(pendingSessionId)) {
                sessionData.putConcurrent(SessionData.idKey, pendingSessionId);
                pendingSessionId = "";
            } else {
                sessionData.putConcurrent(SessionData.idKey, generateProId());
            }
        }
    }

    /**
     * Uploads only if the session has an id; without one it at most adds lastId and keeps the map.
     * After an upload the map is cleared, so later fields belong to the next session.
     */
    public void reportSessionData() {
        LogUtils2.debug(logTag, "reportSessionData");
        if (sessionData == null) {
            return;
        }
        //上次会话ID放入lastId中
        if (lastSessionId != null && sessionData.getConcurrentMap() != null && TextUtils.isEmpty((CharSequence) sessionData.getConcurrentMap().get(SessionData.lastId))) {
            sessionData.putConcurrent(SessionData.lastId, lastSessionId);
        }
        if (sessionData == null || TextUtils.isEmpty(sessionData.getConcurrent(SessionData.idKey))) {
            return;
        }

        if (EventDispatcher.getInstance().getCurrentActivity() != null) {
            sessionData.putConcurrent(SessionData.wakeUpRunningApp, EventDispatcher.getInstance().getCurrentActivity().toString());
        }
        //normalize Uploading Data
        normalizeSessionParams();
        LogUtils2.error(logTag, "reportSessionData report");

        Map<String, String> map = new HashMap<>();
        try {
            map.put("data", sessionData.getConcurrentMap() + "");
            LogUtils2.debug(logTag, "newMap :" + sessionData.getConcurrentMap());
        } catch (Exception e) {
            LogUtils2.error(logTag, "", e);
        }
        // The same fields, as the map's string form, are also queued through DataReportUtil under
        // event id "00012|032".
        DataReportUtil.getInstance().scheduleOnlineReport("00012|032", -1L, map);
        JSONObject json;
        // The JSONObject holds its own copy of the entries, taken under the sessionData monitor,
        // so the clear at the end does not change what is uploaded.
        synchronized (sessionData) {
            json = new JSONObject(sessionData.getConcurrentMap());
        }
        try {
            json.put("event_time", System.currentTimeMillis());
            //客户端版本号
            json.put("clientversion", AppVersionUtils.getVersionCode(AgentApplication.getContext()));
        } catch (JSONException e) {
            LogUtils2.error(logTag, "", e);
        }
        uploadSessionData(json.toString());
        // Read before the clear so later sessions can refer back to this id.
        lastSessionId = sessionData.getConcurrent(SessionData.idKey);
        //清理本次SessionData
        sessionData.clearConcurrent();
    }

    /**
     * Builds the common parameters and sends the request on the IO scheduler; the answer or error
     * is only logged on the main thread, with no retry.
     */
    private void uploadSessionData(String sessionDataJson) {
        Observable.fromCallable(() -> buildCommonParams())
                .flatMap(map -> requestServer(sessionDataJson, map))
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> onServerAnswer(result), error -> onRequestError(error));
    }

    private static Map buildCommonParams() throws Exception {
        return CommonParamsUtils.buildCommonParams(AgentApplication.getContext(), true);
    }

    private static Observable<JsonObject> requestServer(String jsonStr, Map map) throws Exception {
        LogUtils2.debug(logTag, "map json = " + jsonStr);
        return ApiClient.getInstance().getApiService().reportSessionData(map, jsonStr);
    }

    private static void onServerAnswer(JsonObject data) throws Exception {
        LogUtils2.debug(logTag, "server anwser : " + data);
    }

    private static void onRequestError(Throwable error) throws Exception {
        LogUtils2.debug(logTag, "error info : " + error.getMessage());
    }

    /**
     * Runs just before upload and edits the map in place, so the changes are sent in both the
     * queued report and the JSON.
     */
    private void normalizeSessionParams() {
        if (sessionData == null) {
            return;
        }
        //唤醒后asr无结果且无错误码时，设置默认错误码
        if (!TextUtils.isEmpty(sessionData.getConcurrent(SessionData.wakeUpType))
                && TextUtils.isEmpty(sessionData.getConcurrent(SessionData.asrText))
                && TextUtils.isEmpty(sessionData.getConcurrent(SessionData.asrErrorCode))
                && !TextUtils.equals(sessionData.getConcurrent(SessionData.wakeUpType), SessionData.code11)
                && !TextUtils.equals(sessionData.getConcurrent(SessionData.wakeUpType), SessionData.code12)) {
            sessionData.putConcurrent(SessionData.asrErrorCode, SessionData.eventCode90005);
        }
        //wakeUpType为code11或code12时，删除asrErrorCode
        if (TextUtils.equals(sessionData.getConcurrent(SessionData.wakeUpType), SessionData.code11) || TextUtils.equals(sessionData.getConcurrent(SessionData.wakeUpType), SessionData.code12)) {
            sessionData.removeConcurrent(SessionData.asrErrorCode);
        }

        // When clientIntent starts with the dictation prefix, the recognized text is replaced by
        // that fixed marker, so the text itself is not uploaded.
        if ((!TextUtils.isEmpty(sessionData.getConcurrent(SessionData.asrText))) && !TextUtils.isEmpty(sessionData.getConcurrent(SessionData.clientIntent)) && sessionData.getConcurrent(SessionData.clientIntent).startsWith("jovi_dictation")) {
            sessionData.putConcurrent(SessionData.asrText, "jovi_dictation");
        }

    }


    /**
     * Builds an id from the device id (VAID when enabled and non-empty, else the ROM version), the
     * current time in ms and a random int that may be negative. Example: prefix "R", time 1000 and
     * random -5 give "R1000-5". Nothing checks for duplicates.
     */
    private String generateProId() {
        String deviceId;
        if (SpecialStateBaseUtil.isVaidEnabled()) {
            String vaid = IdProvider.getVaid();
            if (TextUtils.isEmpty(vaid)) {
                deviceId = DeviceInfo.getRomVersion();
            } else {
                deviceId = vaid;
            }
        } else {
            deviceId = DeviceInfo.getRomVersion();
        }
        return deviceId + System.currentTimeMillis() + new Random().nextInt();
    }

    /**
     * Reports first, so after a successful upload the id returned is a new pending one, not the id
     * just sent.
     */
    public String reportAndGetProId(){
        reportSessionData();
        return getProId();
    }
}
