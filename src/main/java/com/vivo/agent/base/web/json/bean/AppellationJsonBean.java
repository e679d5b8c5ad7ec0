package com.vivo.agent.base.web.json.bean;

/**
 * The server's reply to reading or updating the user's settings (user/setting/get, .../update):
 * code 0 on success (20003: the name was refused, msg says why), and the appellation the
 * assistant calls the user by.
 */
public class AppellationJsonBean {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String appellation;

        public String getAppellation() {
            return appellation;
        }
    }
}
