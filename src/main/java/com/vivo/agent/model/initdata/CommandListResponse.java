/*
 * Gson model for a JSON reply that wraps a page of commands under "data". ContactCacheWriter
 * parses the bundled plaza command text into it, then reads each CommandItem through its getters
 * to fill a CommandBean.
 */
package com.vivo.agent.model.initdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommandListResponse {

    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("data")
    @Expose
    private CommandPage data;

    /**
     * Returns null when the JSON has no "data" object. initPlazaCommands checks for null before
     * asking for the list.
     */
    public CommandListResponse.CommandPage getData() {
        return data;
    }

    public class CommandPage {
        @SerializedName("limit")
        @Expose
        private Integer limit;
        @SerializedName("hasNext")
        @Expose
        private Boolean hasNext;
        @SerializedName("offset")
        @Expose
        private Integer offset;
        @SerializedName("list")
        @Expose
        private List<CommandListResponse.CommandItem> list = null;

        public List<CommandListResponse.CommandItem> getList() {
            return list;
        }
    }

    /**
     * One command entry. initPlazaCommands copies its fields one by one into a CommandBean:
     * content goes to setContents and the string id is passed through unchanged.
     */
    public class CommandItem {
        @SerializedName("content")
        @Expose
        private String content;
        @SerializedName("status")
        @Expose
        private Integer status;
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("appName")
        @Expose
        private String appName;
        @SerializedName("lang")
        @Expose
        private String lang;
        /**
         * As a primitive long, a missing key reads as 0. initPlazaCommands compares it with
         * System.currentTimeMillis, so it holds epoch milliseconds, and a value of 0 always falls
         * into the old-command case.
         */
        @SerializedName("createTimestamp")
        @Expose
        private long createTimestamp;
        @SerializedName("num")
        @Expose
        private Integer num;
        @SerializedName("steps")
        @Expose
        private String steps;
        @SerializedName("appVersion")
        @Expose
        private String appVersion;
        @SerializedName("from")
        @Expose
        private String from;
        @SerializedName("action")
        @Expose
        private String action;
        @SerializedName("packageName")
        @Expose
        private String packageName;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public String getAction() {
            return action;
        }

        public String getAppName() {
            return appName;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public Integer getNum() {
            return num;
        }

        public String getFrom() {
            return from;
        }

        public String getLang() {
            return lang;
        }

        public long getCreateTimestamp() {
            return createTimestamp;
        }

        public String getSteps() {
            return steps;
        }
    }
}
