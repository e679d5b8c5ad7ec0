/*
 * Holds a download or status response that arrives as a JSON string, and exposes a few of its
 * values to callers. The string constructor, or a later decode call, fills the fields by reading
 * each known key by hand. A missing key leaves its field unchanged, so the field initializers act
 * as defaults. Parse and conversion failures are caught and only logged, so the caller still gets
 * an object back, possibly partly filled. getEffectiveResVerCode chooses between the two version
 * codes that decode reads.
 */
package com.vivo.agent.offline.mlupdate;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.vivo.agent.offline.util.LogUtil;

public class DownloadInfo {

    /**
     * The Gson annotations name the same keys that decode reads by hand; decode itself does not
     * use them.
     */
    @Expose
    @SerializedName("id")
    private String mId;
    @Expose
    @SerializedName("status")
    private String mStatus;
    @Expose
    @SerializedName("algorithmName")
    private String algorithmName;
    /**
     * Starts as "" rather than null, and stays "" when the response has no algorithmVersionName
     * key.
     */
    @Expose
    @SerializedName("algorithmVersionName")
    private String algorithmVer = "";
    @Expose
    @SerializedName("algorithmVersionCode")
    private int algorithmVerCode;
    @Expose
    @SerializedName("algorithmResName")
    private String algorithmResName;
    @Expose
    @SerializedName("algorithmResVer")
    private String algorithmResVer = "";
    @Expose
    @SerializedName("algorithmResVerCode")
    private int algorithmResVerCode;
    /**
     * Defaults to true, so a response without an isModelSupport key reads as supported through
     * isModelSupport().
     */
    @Expose
    @SerializedName("isModelSupport")
    private boolean isModelSupport = true;
    @Expose
    @SerializedName("totalSize")
    private int totalSize;
    @Expose
    @SerializedName("curSize")
    private int curSize;
    @Expose
    @SerializedName("code")
    private int code;
    @Expose
    @SerializedName("msg")
    private String msg;

    /**
     * Decodes right away; on empty or invalid input the object still exists, with default field
     * values, and a warning is logged.
     */
    public DownloadInfo(String src) {
        decode(src);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Passing "" takes the empty branch of decode, which only logs a warning; every field keeps
     * its initial value.
     */
    public DownloadInfo() {
        this("");
    }

    /**
     * Can be called again on a filled instance: keys present in src overwrite their fields and
     * absent keys keep the earlier values, so two responses merge into one object.
     */
    public void decode(String src) {
        if (!TextUtils.isEmpty(src)) {
            try {
                JsonParser parser = new JsonParser();
                // getAsJsonObject throws when the top-level JSON is not an object, for example an
                // array; the catch below absorbs that.
                JsonObject jsonObject = parser.parse(src).getAsJsonObject();
                if (jsonObject != null) {
                    JsonElement idEle = jsonObject.get("id");
                    if (idEle != null) {
                        mId = idEle.getAsString();
                    }
                    JsonElement idStatus = jsonObject.get("status");
                    if (idStatus != null) {
                        mStatus = idStatus.getAsString();
                    }
                    JsonElement idAlgorithmName = jsonObject.get("algorithmName");
                    if (idAlgorithmName != null) {
                        algorithmName = idAlgorithmName.getAsString();
                    }
                    JsonElement idAlgorithmVersionName = jsonObject.get("algorithmVersionName");
                    if (idAlgorithmVersionName != null) {
                        algorithmVer = idAlgorithmVersionName.getAsString();
                    }
                    JsonElement idAlgorithmVersionCode = jsonObject.get("algorithmVersionCode");
                    // getAsInt throws on a non-numeric value such as "abc". Fields read before
                    // that point keep their new values, and fields after it are left untouched.
                    if (idAlgorithmVersionCode != null) {
                        algorithmVerCode = idAlgorithmVersionCode.getAsInt();
                    }
                    JsonElement idAlgorithmResName = jsonObject.get("algorithmResName");
                    if (idAlgorithmResName != null) {
                        algorithmResName = idAlgorithmResName.getAsString();
                    }
                    JsonElement idAlgorithmResVer = jsonObject.get("algorithmResVer");
                    if (idAlgorithmResVer != null) {
                        algorithmResVer = idAlgorithmResVer.getAsString();
                    }
                    JsonElement idAlgorithmResVerCode = jsonObject.get("algorithmResVerCode");
                    if (idAlgorithmResVerCode != null) {
                        algorithmResVerCode = idAlgorithmResVerCode.getAsInt();
                    }
                    JsonElement idIsModelSupport = jsonObject.get("isModelSupport");
                    if (idIsModelSupport != null) {
                        isModelSupport = idIsModelSupport.getAsBoolean();
                    }
                    JsonElement idTotalSize = jsonObject.get("totalSize");
                    if (idTotalSize != null) {
                        totalSize = idTotalSize.getAsInt();
                    }
                    JsonElement idCurSize = jsonObject.get("curSize");
                    if (idCurSize != null) {
                        curSize = idCurSize.getAsInt();
                    }
                    JsonElement idCode = jsonObject.get("code");
                    if (idCode != null) {
                        code = idCode.getAsInt();
                    }
                    JsonElement idMsg = jsonObject.get("msg");
                    if (idMsg != null) {
                        msg = idMsg.getAsString();
                    }
                }
            } catch (Exception e) {
                // The tag "RespInfo" matches the prefix that toString writes.
                LogUtil.logWarn("RespInfo", "decode error, str is invalid!");
            }
        } else {
            LogUtil.logWarn("RespInfo", "decode error, str is empty!");
        }
    }

    public String getStatus() {
        return mStatus;
    }

    public String getAlgorithmName() {
        return algorithmName;
    }

    public String getAlgorithmResName() {
        return algorithmResName;
    }

    public void setAlgorithmResName(String algorithmResName) {
        this.algorithmResName = algorithmResName;
    }

    /**
     * Prefers the resource version code and falls back to the algorithm version code when the
     * resource code is zero or negative. With res 3 and algorithm 7 the result is 3; with res 0
     * and algorithm 7 it is 7.
     */
    public int getEffectiveResVerCode() {
        return algorithmResVerCode > 0 ? algorithmResVerCode : algorithmVerCode;
    }

    public boolean isModelSupport() {
        return isModelSupport;
    }

    @Override
    public String toString() {
        return "RespInfo{" +
                "mId='" + mId + '\'' +
                ", mStatus='" + mStatus + '\'' +
                ", algorithmName='" + algorithmName + '\'' +
                ", algorithmVer='" + algorithmVer + '\'' +
                ", algorithmVerCode=" + algorithmVerCode +
                ", algorithmResName='" + algorithmResName + '\'' +
                ", algorithmResVer='" + algorithmResVer + '\'' +
                ", algorithmResVerCode=" + algorithmResVerCode +
                ", isModelSupport=" + isModelSupport +
                ", totalSize=" + totalSize +
                ", curSize=" + curSize +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
