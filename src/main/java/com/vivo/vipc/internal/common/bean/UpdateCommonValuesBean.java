/*
 * Carries one stored value record, made of an id, a type, a value id and the value, all as
 * strings. It follows the same of / fromJson / parseJson / toJson pattern as the other beans.
 * toString leaves the value out unless verbose logging is enabled.
 */
package com.vivo.vipc.internal.common.bean;

import com.vivo.vipc.internal.support.VipcLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UpdateCommonValuesBean的JSON格式，例如：
 * <p>
 * {
 * "id":"",
 * "type":"1",
 * "valueId":"",
 * "value":""
 * }
 *
 */
public final class UpdateCommonValuesBean {
    /**
     * 数据的id
     */
    public String id;
    /**
     * 保存的数据类型
     */
    public String type;
    /**
     * 保存的值的id
     */
    public String valueId;
    /**
     * 保存的值
     */
    public String value;

    /**
     * The parameter order is (id, type, value, valueId), which differs from the field order;
     * callers must pass value before valueId.
     */
    public static UpdateCommonValuesBean of(String id, String type, String value, String valueId) {
        UpdateCommonValuesBean bean = new UpdateCommonValuesBean();
        bean.id = id;
        bean.type = type;
        bean.value = value;
        bean.valueId = valueId;
        return bean;
    }

    public static UpdateCommonValuesBean fromJson(JSONObject jsonObject) {
        UpdateCommonValuesBean bean = new UpdateCommonValuesBean();
        bean.parseJson(jsonObject);
        return bean;
    }

    /**
     * putOpt drops null fields, so the keys present depend on which fields were set; parseJson
     * later reads any missing key as "".
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOpt("id", id);
        jsonObject.putOpt("type", type);
        jsonObject.putOpt("value", value);
        jsonObject.putOpt("valueId", valueId);
        return jsonObject;
    }

    /**
     * 解析Json
     */
    public void parseJson(JSONObject jsonObject) {
        // A null object leaves all four fields unchanged, so fromJson(null) gives a bean with
        // every field null.
        if (jsonObject == null) {
            return;
        }

        this.id = jsonObject.optString("id");
        this.type = jsonObject.optString("type");
        this.value = jsonObject.optString("value");
        this.valueId = jsonObject.optString("valueId");
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UpdateCommonValuesBean{");
        sb.append("id='").append(id).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", valueId='").append(valueId).append('\'');
        // the value itself is only printed when verbose logging is on
        if (VipcLog.verboseEnabled) {
            sb.append(", value='").append(value).append('\'');
        }
        sb.append('}');
        return sb.toString();
    }
}
