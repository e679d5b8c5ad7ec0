/*
 * Keeps the state of the current assistant session in static fields, so any component can set and
 * read ids, the utterance, the page, wake-up data and timing marks without an instance. Time
 * fields starting at -1 mean not yet recorded. buildDurationMap ties three of them together:
 * setActionType and setIntentDoneTime feed it, and each reporting call restarts chatTime as the
 * start of the next measured span. Some setters drop input: an empty request id or utterance keeps
 * the previous value, and an action type starting with "client" is ignored.
 */
package com.vivo.agent.base.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AgentSessionInfo {

    /**
     * -1 means not yet recorded, the same convention as the other time fields initialised to -1.
     */
    private static long lastActionTime = -1;
    private static long intentTime = -1;
    private static long asrTime = -1;
    private static long chatTime = -1;
    private static long intentDoneTime = -1;
    /**
     * "no_action" is the starting state; while it holds, buildDurationMap only records the chat
     * start.
     */
    private static String actionType = "no_action";
    private static String sceneName;
    private static String sessionId;
    private static String requestId;
    private static String utterance;
    private static Boolean isFirstRound = false;
    private static String source = "";
    private static String packageName = "";

    private static long wakeTime = -1;
    private static long endTime = -1;
    private static long startTime = -1;
    private static long bootStartTime = -1;
    private static long bootEndTime = -1;

    private static String pageName = "";
    private static String pageId = "";
    private static long recordTime = -1;

    private static String ttsText = "";
    private static String ttsId = "";
    private static long actionTime = 0;

    private static long lastTime = 0;

    private static String domain = "";

    private static String lastIntent = null;

    private static long lastDuration = -1;

    private static long lastCount = -1;

    private static String appName = null;

    public static long getLastActionTime() {
        return lastActionTime;
    }

    public static void setLastActionTime(long time) {
        lastActionTime = time;
    }

    public static long getAsrTime() {
        return asrTime;
    }

    public static void setAsrTime(long time){
        asrTime = time;
    }

    /**
     * Returns null in two cases. With no action yet, it only stores time as the chat start. With a
     * type equal to the stored one, or starting with "client", it changes nothing. Otherwise it
     * reports intentDoneTime minus chatTime and restarts the span at time; for example, chatTime
     * 1000 and intentDoneTime 4500 give duration "3500". type must be non-null once an action type
     * is stored.
     */
    public static Map buildDurationMap(long time, String type) {
        Map<String, String> map = null;
        if (actionType.equals("no_action")) {
            chatTime = time;
        } else if (actionType.equals(type) || type.startsWith("client")) {
            // 同一动作或客户端动作不统计耗时
        } else {
            map = new HashMap<>();
            LogUtils.d("StateUtil", "INTENT_DONE_TIME = " + intentDoneTime);
            LogUtils.d("StateUtil", "CHAT_TIME = " + chatTime);
            LogUtils.d("StateUtil", "TIME = " + (intentDoneTime - chatTime));
            // The duration is stored as text; if intentDoneTime is still -1 the value comes out
            // negative.
            map.put("duration", "" + (intentDoneTime - chatTime));
            map.put("type", "do_time");
            // Resetting chatTime here makes the next report measure from this call.
            chatTime = time;
        }

        return map;
    }

    public static void setIntentDoneTime(long time) {
        intentDoneTime = time;
    }

    public static String getActionType() {
        return actionType;
    }

    /**
     * Types starting with "client" are ignored, so the stored type stays the last non-client
     * action. A null argument throws NullPointerException.
     */
    public static void setActionType(String actionType) {
        if (!actionType.startsWith("client")) {
            AgentSessionInfo.actionType = actionType;
        }
    }

    public static String getSceneName() {
        return sceneName;
    }

    public static void setSceneName(String sceneName) {
        AgentSessionInfo.sceneName = sceneName;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sessionId) {
        AgentSessionInfo.sessionId = sessionId;
    }

    public static long getIntentTime() {
        return intentTime;
    }

    public static void setIntentTime(long intentTime) {
        AgentSessionInfo.intentTime = intentTime;
    }

    public static String getRequestId() {
        return requestId;
    }

    /** The message a report belongs to: the request of the current round. */
    public static String getMessageId() {
        return requestId;
    }

    public static void setRequestId(String requestId) {
        // An empty or null id is ignored, so the previous round's id remains.
        if (!TextUtils.isEmpty(requestId)){
            AgentSessionInfo.requestId = requestId;
        }
    }

    public static String getUtterance() {
        return utterance;
    }

    public static void setUtterance(String utterance) {
        // Same rule as the request id: empty input keeps the previous utterance.
        if (!TextUtils.isEmpty(utterance)) {
            AgentSessionInfo.utterance = utterance;
        }
    }

    public static Boolean getIsFirstRound() {
        return isFirstRound;
    }

    public static void setIsFirstRound(Boolean firstRound) {
        isFirstRound = firstRound;
    }

    public static String getSource() {
        return source;
    }

    public static void setSource(String source) {
        AgentSessionInfo.source = source;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static void setPackageName(String packageName) {
        LogUtils.d("StateUtil", " set package is " + packageName);
        AgentSessionInfo.packageName = packageName;
    }

    public static long getWakeTime() {
        return wakeTime;
    }

    public static void setWakeTime(long time) {
        wakeTime = time;
    }

    public static long getEndTime() {
        return endTime;
    }

    public static void setEndTime(long time) {
        endTime = time;
    }

    public static long getStartTime() {
        return startTime;
    }

    public static void setStartTime(long time) {
        startTime = time;
    }

    public static void setBootStartTime(long time) {
        bootStartTime = time;
    }

    public static void setBootEndTime(long time) {
        bootEndTime = time;
    }

    public static String getPageName() {
        return pageName;
    }

    public static void setPageName(String page) {
        pageName = page;
    }

    public static String getPageId() {
        return pageId;
    }

    public static void setPageId(String page) {
        pageId = page;
    }

    public static long getRecordTime() {
        return recordTime;
    }

    public static void setRecordTime(long time) {
        recordTime = time;
    }

    public static String getTtsText() {
        return ttsText;
    }

    public static String getTtsId() {
        return ttsId;
    }

    public static long getActionTime() {
        return actionTime;
    }

    public static void setActionTime(long time) {
        actionTime = time;
    }

    public static String getAppName() {
        return appName;
    }

    public static void setAppName(String app) {
        appName = app;
    }

    public static String getDomain() {
        return domain;
    }

    public static void setDomain(String domain) {
        AgentSessionInfo.domain = domain;
    }

    public static void setLastIntent(String lastIntent) {
        AgentSessionInfo.lastIntent = lastIntent;
    }

    /**
     * volatile, so a code written on one thread is seen at once by readers on other threads.
     */
    private static volatile String wakeupCode = "";

    /** The code of the channel that woke the assistant ("01".."07"); "" when reset. */
    public static void setWakeupCode(String code) {
        wakeupCode = code;
    }

    /**
     * Returns the stored wake-up code itself, not a derived type.
     */
    public static String getWakeupType() {
        return wakeupCode;
    }

    private static long floatShowTime = -1;
    private static long floatReportTime = -1;
    private static long attachStartTime = -1;
    private static String showType = "";
    /**
     * Stays -1 until a show cost is measured; showType records which start point it was measured
     * from.
     */
    private static long showCost = -1;
    private static String queryText = "";

    /** When the float window was last shown; -1 once its startup cost has been measured. */
    public static long getFloatShowTime() {
        return floatShowTime;
    }

    public static void setFloatShowTime(long time) {
        floatShowTime = time;
    }

    /** When the float duration was reported; -1 (or 0) while nothing is reported yet. */
    public static long getFloatReportTime() {
        return floatReportTime;
    }

    public static void setFloatReportTime(long time) {
        floatReportTime = time;
    }

    /** When attaching the float window started, for the show cost of a show without wake-up. */
    public static long getAttachStartTime() {
        return attachStartTime;
    }

    public static void setAttachStartTime(long time) {
        attachStartTime = time;
    }

    /** How the show cost was measured: "1" from the wake-up, "2" from the attach start. */
    public static String getShowType() {
        return showType;
    }

    public static void setShowType(String type) {
        showType = type;
    }

    public static long getShowCost() {
        return showCost;
    }

    public static void setShowCost(long cost) {
        showCost = cost;
    }

    public static String getQueryText() {
        return queryText;
    }

    public static void setQueryText(String text) {
        queryText = text;
    }
}
