/*
 * Gson model for the bundled white-list JSON, a top-level "data" array of app entries.
 * initAppWhiteList maps each Datum to an AppWhiteListBean.
 */
package com.vivo.agent.model.initdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WhiteListResponse {

    @SerializedName("data")
    @Expose
    private List<Datum> data = null;

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {
        @SerializedName("packageName")
        @Expose
        private String packageName;
        @SerializedName("plugName")
        @Expose
        private String plugName;
        @SerializedName("intent")
        @Expose
        private String intent;
        @SerializedName("appName")
        @Expose
        private String appName;
        /**
         * A primitive int, so an entry without "appType" reads as 0.
         */
        @SerializedName("appType")
        @Expose
        private int appType;

        public String getAppName() {
            return appName;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getPlugName() {
            return plugName;
        }

        public String getIntent() {
            return intent;
        }

        public int getAppType() {
            return appType;
        }

        /**
         * Prints every field except appName.
         */
        @Override
        public String toString() {
            return "Datum{" +
                    "packageName='" + packageName + '\'' +
                    ", plugName='" + plugName + '\'' +
                    ", intent='" + intent + '\'' +
                    ", appType=" + appType +
                    '}';
        }
    }
}
