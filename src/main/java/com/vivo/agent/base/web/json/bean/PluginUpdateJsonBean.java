package com.vivo.agent.base.web.json.bean;

import java.util.List;

/**
 * Reply of plugin/get: the actor plugins newer than the ones installed (name, file URL, MD5).
 */
public class PluginUpdateJsonBean {
    private int code;
    private String msg;
    private List<PluginItem> data;

    public List<PluginItem> getData() {
        return data;
    }

    public void setData(List<PluginItem> data) {
        this.data = data;
    }

    public static class PluginItem {
        private String name;
        private String fileUrl;
        private String md5;

        public String getName() {
            return name;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public String getMd5() {
            return md5;
        }

        @Override
        public String toString() {
            return "PluginItem{name=" + name + ", fileUrl=" + fileUrl + ", md5=" + md5 + "}";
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
