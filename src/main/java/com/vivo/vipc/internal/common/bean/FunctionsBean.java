/*
 * Describes one function call as an id, a signature string and an ordered list of ArgsBean
 * arguments, and maps it to and from JSON. toJson writes the scalar fields and then serializes
 * each argument through ArgsBean.toJson into an "args" array. parseJson does the reverse and turns
 * each array element into an ArgsBean through ArgsBean.fromJson. The args list starts empty and is
 * only ever appended to.
 */
package com.vivo.vipc.internal.common.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义FunctionsBean的Json结构，例如:
 * "functions": [
 * {
 * "id": "1",
 * "function": "void test(int, String)",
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
 * }
 * ]
 *
 */
public final class FunctionsBean {
    /**
     * function id
     */
    public String id;
    /**
     * 方法签名
     */
    public String function;
    /**
     * 参数列表
     */
    public List<ArgsBean> args = new ArrayList<>();

    /**
     * 构建FunctionsBean对象
     *
     * @param id     对应{@link #id}
     * @param method 对应{@link #function}
     * @param arg    对应{@link #args}
     */
    public static FunctionsBean of(String id, String method, ArgsBean arg) {
        FunctionsBean bean = new FunctionsBean();
        bean.id = id;
        bean.function = method;
        // args starts empty, so the result holds exactly this one argument; no null check is made
        // on arg.
        bean.args.add(arg);
        return bean;
    }

    /**
     * 构建FunctionsBean对象
     *
     * @param id     对应{@link #id}
     * @param method 对应{@link #function}
     * @param args   对应{@link #args}
     */
    public static FunctionsBean ofList(String id, String method, List<ArgsBean> args) {
        FunctionsBean bean = new FunctionsBean();
        bean.id = id;
        bean.function = method;
        // Copies the elements into the bean's own list, so later changes to the caller's list do
        // not reach the bean; a null list throws NullPointerException.
        bean.args.addAll(args);
        return bean;
    }

    /**
     * 解析JSONObject, 创建FunctionsBean对象
     *
     * @param jsonObject 对应FunctionsBean格式
     */
    public static FunctionsBean fromJson(JSONObject jsonObject) {
        FunctionsBean bean = new FunctionsBean();
        bean.parseJson(jsonObject);
        return bean;
    }

    /**
     * 序列化FunctionsBean到jsonObject
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOpt("id", id);
        jsonObject.putOpt("function", function);
        // The array is always written, even when args is empty, so the output carries "args":[]
        // rather than leaving the key out.
        JSONArray argsArray = new JSONArray();
        for (ArgsBean bean : args) {
            argsArray.put(bean.toJson());
        }
        jsonObject.putOpt("args", argsArray);
        return jsonObject;
    }

    /**
     * 解析Json
     */
    public void parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // parseJson appends to args instead of replacing it, so parsing twice into the same bean
        // doubles the argument list; fromJson avoids this by always starting from a new bean.
        this.id = jsonObject.optString("id");
        this.function = jsonObject.optString("function");

        // optJSONArray returns null when "args" is missing or is not an array; args is then left
        // unchanged.
        JSONArray argsArray = jsonObject.optJSONArray("args");
        if (argsArray != null && argsArray.length() > 0) {
            for (int i = 0; i < argsArray.length(); i++) {
                // optJSONObject yields null for an element that is not an object, and
                // ArgsBean.fromJson(null) returns a bean with null fields. The list therefore
                // keeps one entry per array element, so the argument positions line up with the
                // array.
                this.args.add(ArgsBean.fromJson(argsArray.optJSONObject(i)));
            }
        }
    }

    @Override
    public String toString() {
        return "FunctionsBean{" +
                "id='" + id + '\'' +
                ", function='" + function + '\'' +
                ", args=" + args +
                '}';
    }
}
