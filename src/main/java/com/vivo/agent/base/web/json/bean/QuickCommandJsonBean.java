package com.vivo.agent.base.web.json.bean;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Reply of custom/get: a page of the user's quick commands.
 */
public class QuickCommandJsonBean {
    private int code;
    private String msg;
    private QuickCommandData data;

    public QuickCommandData getData() {
        return data;
    }

    public static class QuickCommandData {
        private List<JsonObject> list;

        public List<JsonObject> getList() {
            return list;
        }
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
