/*
 * Parses a request JSON string into four string fields and writes them back out as a JsonObject.
 * decode reads only the keys that are present, logs and swallows parse errors, and leaves missing
 * fields null. The setters let a caller replace the two algorithm names between decoding and
 * calling toJson; id and action can only come from decode.
 */
package com.vivo.agent.offline.mlupdate;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.agent.offline.util.LogUtil;

public class InfoBuilder {
    // 请求信息编号
    private String id;
    // 请求动作
    private String action;
    // 算法名称
    private String algorithmName;
    // 算法资源名称
    private String algorithmResName;

    public InfoBuilder(String src) {
        decode(src);
    }

    public InfoBuilder() {
        this("");
    }

    /**
     * A second call merges: present keys overwrite their fields and absent ones keep their values.
     * A non-object top level or malformed text lands in the catch with the tag "RequestInfo".
     */
    public void decode(String src) {
        if (!TextUtils.isEmpty(src)) {
            try {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(src).getAsJsonObject();
                if (jsonObject != null) {
                    JsonElement idEle = jsonObject.get("id");
                    if (idEle != null) {
                        id = idEle.getAsString();
                    }
                    JsonElement idAction = jsonObject.get("action");
                    if (idAction != null) {
                        action = idAction.getAsString();
                    }
                    JsonElement idAlgorithmName = jsonObject.get("algorithmName");
                    if (idAlgorithmName != null) {
                        algorithmName = idAlgorithmName.getAsString();
                    }
                    JsonElement idAlgorithmResName = jsonObject.get("algorithmResName");
                    if (idAlgorithmResName != null) {
                        algorithmResName = idAlgorithmResName.getAsString();
                    }
                }
            } catch (Exception e) {
                LogUtil.logWarn("RequestInfo", "decode error, str is invalid!");
            }
        } else {
            LogUtil.logWarn("RequestInfo", "decode error, str is empty!");
        }
    }

    /**
     * All four keys are added on every call, including fields that were never set. A new
     * JsonObject is built each time, so later setter calls do not change an object already
     * returned.
     */
    public JsonObject toJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("action", action);
        jsonObject.addProperty("algorithmName", algorithmName);
        jsonObject.addProperty("algorithmResName", algorithmResName);
        return jsonObject;
    }

    public void setAlgorithmName(String algorithmName) {
        this.algorithmName = algorithmName;
    }

    public void setAlgorithmResName(String algorithmResName) {
        this.algorithmResName = algorithmResName;
    }
}
