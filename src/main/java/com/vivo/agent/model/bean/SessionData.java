package com.vivo.agent.model.bean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One voice session's report fields: the concurrent map holds the fields uploaded at the end of
 * the session (keys below), the plain map holds parameters kept across sessions.
 */
public class SessionData {
    public static final String idKey = "session_id";
    public static final String lastId = "last_session_id";
    public static final String appId = "app_id";
    public static final String wakeUpType = "wakeup_type";
    public static final String wakeUpContent = "wakeup_content";
    public static final String wakeUpIsLock = "wakeup_is_lock";
    public static final String wakeUpScreen = "wakeup_screen";
    public static final String wakeUpRunningApp = "wakeup_running_app";
    public static final String asrId = "asr_id";
    public static final String asrText = "asr_text";
    public static final String asrTime = "asr_time";
    public static final String asrErrorCode = "asr_error_code";
    public static final String asrEngineType = "asr_engine_type";
    public static final String nluId = "nlu_id";
    public static final String nluErrorCode = "nlu_error_code";
    public static final String clientIntent = "client_intent";
    public static final String clientResult = "client_result";
    public static final String clientTime = "client_time";
    public static final String clientApp = "client_app";
    public static final String clientAppVersion = "client_app_version";
    public static final String ttsText = "tts_text";
    public static final String ttsResult = "tts_result";
    public static final String KEY_ERROR_CODE = "error_code";

    public static final String code0 = "0";
    public static final String code1 = "1";
    public static final String code11 = "11";
    public static final String code12 = "12";
    public static final String code13 = "13";
    public static final String eventCode90001 = "90001";
    public static final String eventCode90003 = "90003";
    public static final String eventCode90005 = "90005";

    private final ConcurrentHashMap<String, String> concurrentMap = new ConcurrentHashMap<>();
    private final Map<String, String> plainMap = new HashMap<>();

    /** Null keys or values are not stored (the concurrent map takes neither). */
    public void putConcurrent(String key, String value) {
        if (key != null && value != null) {
            concurrentMap.put(key, value);
        }
    }

    public String getConcurrent(String key) {
        return key == null ? null : concurrentMap.get(key);
    }

    public void removeConcurrent(String key) {
        if (key != null) {
            concurrentMap.remove(key);
        }
    }

    public void clearConcurrent() {
        concurrentMap.clear();
    }

    public Map<String, String> getConcurrentMap() {
        return concurrentMap;
    }

    public synchronized void putPlain(String key, String value) {
        plainMap.put(key, value);
    }

    public synchronized String getPlain(String key) {
        return plainMap.get(key);
    }

    public synchronized void clearPlain() {
        plainMap.clear();
    }
}
