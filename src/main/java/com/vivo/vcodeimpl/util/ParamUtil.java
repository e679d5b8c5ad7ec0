/*
 * Static helpers for event parameter maps: measuring their byte size, dropping entries whose key
 * or value is not a String at run time, and converting between string maps and JSON objects or
 * JSON text. The conversions return null for empty input or parse failures instead of throwing.
 * The filter edits the given map in place and reports each removal to the quality event manager.
 */
package com.vivo.vcodeimpl.util;

import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.event.quality.QualityEventManager;
import com.vivo.vcodeimpl.log.DebugLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamUtil {
    private static final String TAG = RuleUtil.genTag(ParamUtil.class);

    /**
     * Sums the byte length of every non-empty key and value using the platform default charset,
     * and gives 0 for a null or empty map. For example {"ab":"cd", "e":null} gives 2 + 2 + 1 = 5.
     */
    public static int getMapByteSize(Map<String, String> map) {
        int byteSize = 0;

        if (map != null && !map.isEmpty()) {
            Iterator<String> keys = map.keySet().iterator();

            while(keys.hasNext()) {
                String key = keys.next();
                if (!TextUtils.isEmpty(key)) {
                    byteSize = byteSize + key.getBytes().length;
                }

                String value = map.get(key);
                if (!TextUtils.isEmpty(value)) {
                    byteSize += value.getBytes().length;
                }
            }

            return byteSize;
        } else {
            return 0;
        }
    }

    /**
     * Generic types are not checked at run time, so a map filled through raw types can hold
     * non-String keys or values. Such entries are removed through the iterator, which avoids
     * concurrent modification errors, and the same map is returned. params must not be null.
     */
    public static Map<String, String> filterStringParams(String moduleId, String eventId, Map<String, String> params) {
        Iterator<String> keys = params.keySet().iterator();
        while(keys.hasNext()) {
            Object key = keys.next();
            if (key == null) {
                continue;
            } else {
                //非String类型param，作丢弃处理
                if (!(key instanceof String)) {
                    LogUtil.w(TAG, " param is no string , remove");
                    if (TestUtil.isTestMode()) {
                        DebugLog.logDebug(TAG, key + " param is no string , remove");
                    }
                    QualityEventManager.getInstance().onParamFailedDetails(moduleId, 1, new String[] {eventId});
                    keys.remove();
                } else {
                    String paramKey = (String) key;
                    //以__vcode_开头的公共参数，非String类型也不丢弃
                    if (paramKey.startsWith("__vcode_")) {
                        continue;
                    }
                    // A null value also fails this check, so its entry is removed.
                    if (!(params.get(paramKey) instanceof String)) {
                        LogUtil.w(TAG, " param is no string , remove");
                        if (TestUtil.isTestMode()) {
                            DebugLog.logDebug(TAG, paramKey + " param is no string , remove");
                        }
                        QualityEventManager.getInstance().onParamFailedDetails(moduleId, 1, new String[] {eventId});
                        keys.remove();
                    }
                }
            }
        }
        return params;
    }

    /**
     * json string 转map
     *
     * @return 转换异常返回空（null）
     */
    public static Map<String, String> parseJsonToMap(String mapStr) {
        // Empty text and the literal "null" in any letter case both mean no map.
        if (TextUtils.isEmpty(mapStr) || "null".equalsIgnoreCase(mapStr)) {
            return null;
        }
        try {
            return jsonToMap(new JSONObject(mapStr));
        } catch (JSONException e) {
            LogUtil.w(TAG, "JsonToMap parse json error!");
            return null;
        }
    }

    public static Map<String, String> jsonToMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        Iterator<String> nameItr = json.keys();
        while (nameItr.hasNext()) {
            // A key whose value getString cannot read is skipped, and the remaining keys are still
            // copied.
            try {
                String key = String.valueOf(nameItr.next());
                map.put(key, json.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * map转json string
     */
    public static String mapToJsonString(Map<String, String> map) {
        // An empty map yields null, not "{}", so callers see null both for empty input and for a
        // failed conversion.
        if (map == null || map.size() == 0) {
            return null;
        }
        try {
            return new JSONObject(map).toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "map2json parse error ", e);
        }
        return null;
    }

    /**
     * map转json
     */
    public static JSONObject mapToJson(Map<String, String> map) {
        if (map == null || map.size() == 0) {
            return null;
        }
        try {
            return new JSONObject(map);
        } catch (Exception e) {
            LogUtil.e(TAG, "map2json parse error ", e);
        }
        return null;
    }

    /**
     * Returns defaultValue when the map is null and also when the key is absent or mapped to null.
     */
    public static <T, P> P getOrDefaultValue(Map<T, ? extends P> targetMap,
                                             T key, P defaultValue) {
        if (targetMap == null) {
            return defaultValue;
        }
        P val = targetMap.get(key);
        if (val == null) {
            return defaultValue;
        }
        return val;
    }
}
