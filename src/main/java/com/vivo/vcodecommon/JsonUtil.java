package com.vivo.vcodecommon;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.bean.CompatModulesId;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.event.quality.bean.DiscardDetailInfo;
import com.vivo.vcodeimpl.event.quality.bean.ParamFailureDetailInfo;
import com.vivo.vcodeimpl.event.quality.bean.QualityInfo;
import com.vivo.vcodeimpl.net.PostEventDataDto;
import com.vivo.vcodeimpl.net.RequestConfigDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON forms of the SDK's beans. Parsing errors give null.
 */
public final class JsonUtil {
    private static final String TAG = RuleUtil.genTag(JsonUtil.class);
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    private static String toJson(Object o) {
        return o == null ? null : GSON.toJson(o);
    }

    private static <T> T fromJson(String json, java.lang.reflect.Type type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "fromJson error", e);
            return null;
        }
    }

    public static String traceDbEntity2json(TraceDbEntity entity) {
        return toJson(entity);
    }

    public static String strList2json(List<String> list) {
        return toJson(list);
    }

    public static List<String> json2strArray(String json) {
        return fromJson(json, new TypeToken<List<String>>() { }.getType());
    }

    public static String requestConfigDto2json(RequestConfigDto dto) {
        return toJson(dto);
    }

    public static String postEventDataDto2json(PostEventDataDto dto) {
        return toJson(dto);
    }

    public static String moduleArray2json(List<ModuleInfo> list) {
        return toJson(list);
    }

    public static List<ModuleInfo> json2moduleArray(String json) {
        return fromJson(json, new TypeToken<List<ModuleInfo>>() { }.getType());
    }

    public static String map2jsonStr(Map<?, ?> map) {
        return toJson(map);
    }

    public static String map2json(Map<?, ?> map) {
        return toJson(map);
    }

    public static String map2Str(Map<?, ?> map) {
        return map == null ? null : map.toString();
    }

    public static String versionInfo2json(VersionInfo info) {
        return toJson(info);
    }

    public static VersionInfo json2versionInfo(String json) {
        return fromJson(json, VersionInfo.class);
    }

    public static String compatModulesId2json(CompatModulesId ids) {
        return toJson(ids);
    }

    public static CompatModulesId json2compatModulesId(String json) {
        return fromJson(json, CompatModulesId.class);
    }

    public static SingleEvent json2singleEvent(String json) {
        return fromJson(json, SingleEvent.class);
    }

    public static String discardDetailInfo2json(DiscardDetailInfo info) {
        return toJson(info);
    }

    public static String paramFailureDetailInfo2json(List<ParamFailureDetailInfo> list) {
        return toJson(list);
    }

    /** The quality counters as flat params: every field under its name, values as strings. */
    public static Map<String, String> quality2map(QualityInfo info) {
        if (info == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        JsonObject obj = GSON.toJsonTree(info).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            JsonElement v = e.getValue();
            if (v == null || v.isJsonNull()) {
                continue;
            }
            map.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return map;
    }
}
