package com.vivo.agent.base.web.json.bean;


/**
 * Reply of autodownload/encryptparam: the app store's state of an app and the signed parameter for its automatic download.
 */
public class DownloadAppInfoJsonBean {
    private int code;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private long id;
        private String app;
        private String app_status;
        private String encryptParam;

        /** The app's id in the store. */
        public long getId() {
            return id;
        }

        /** The app's package name. */
        public String getApp() {
            return app;
        }

        public String getApp_status() {
            return app_status;
        }

        public void setApp_status(String app_status) {
            this.app_status = app_status;
        }

        public String getEncryptParam() {
            return encryptParam;
        }

        public void setEncryptParam(String encryptParam) {
            this.encryptParam = encryptParam;
        }

        @Override
        public String toString() {
            return "Data{id=" + id + ", app=" + app + ", app_status=" + app_status + ", encryptParam=" + encryptParam + "}";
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
