/*
 * Holds one call argument as two strings, its type name and its value, and converts it to and from
 * a JSONObject with the keys "primitive" and "value". Instances are built either directly with of
 * or from parsed JSON with fromJson, which delegates to parseJson.
 */
package com.vivo.vipc.internal.common.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义ArgsBean的Json结构，例如:
 * "args":[
 * {
 * "value":"1",
 * "primitive":"int"
 * },
 * {
 * "value":"a",
 * "primitive":"java.lang.String"
 * }
 * ]
 *
 */
public final class ArgsBean {
    /**
     * 参数的类型
     */
    public String primitive;
    /**
     * 参数的值，以string的形式存储
     */
    public String value;

    /**
     * 构建ArgBean对象
     *
     * @param type  对应{@link #primitive}
     * @param value 对应{@link #value}
     */
    public static ArgsBean of(String type, String value) {
        ArgsBean bean = new ArgsBean();
        bean.primitive = type;
        bean.value = value;
        return bean;
    }

    /**
     * 解析JSONObject, 创建ArgsBean对象
     *
     * @param jsonObject 对应ArgsBean格式
     */
    public static ArgsBean fromJson(JSONObject jsonObject) {
        ArgsBean bean = new ArgsBean();
        bean.parseJson(jsonObject);
        return bean;
    }

    /**
     * 序列化ArgsBean到jsonObject
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // putOpt skips a null value, so a null field leaves its key out; parseJson then reads the
        // missing key back as "", so a round trip turns null into an empty string.
        jsonObject.putOpt("primitive", primitive);
        jsonObject.putOpt("value", value);
        return jsonObject;
    }

    /**
     * 解析Json
     */
    public void parseJson(JSONObject jsonObject) {
        // A null object leaves both fields as they were, so fromJson(null) returns a bean whose
        // fields are both null.
        if (jsonObject == null) {
            return;
        }

        // optString gives "" for a missing key, so after parsing neither field is null.
        this.primitive = jsonObject.optString("primitive");
        this.value = jsonObject.optString("value");
    }

    @Override
    public String toString() {
        return "ArgsBean{" +
                "primitive='" + primitive + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
