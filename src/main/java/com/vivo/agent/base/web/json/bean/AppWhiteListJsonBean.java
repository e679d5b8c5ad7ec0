package com.vivo.agent.base.web.json.bean;

import com.google.gson.JsonElement;

/**
 * Reply of extra/pluginmapping/get (the app plugin white list): code 0 on success, a message, and the reply's data as the server sends it.
 */
public class AppWhiteListJsonBean {
    private int code;
    private String msg;
    private JsonElement data;

    public JsonElement getData() {
        return data;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
