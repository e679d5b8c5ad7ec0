package com.vivo.agent.base.web.json.bean;

import java.util.List;

/**
 * Reply of extra/list/mtime: for each kind of online content (its key), the last time the server changed it.
 */
public class UpdateTimeJsonBean {
    private int code;
    private String msg;
    /** Key of the TTS resource file list. */
    public static final String KEY_TTS_FILE = "tts_file";

    private List<UpdateTimeData> data;

    public List<UpdateTimeData> getData() {
        return data;
    }

    public void setData(List<UpdateTimeData> data) {
        this.data = data;
    }

    public static class UpdateTimeData {
        private String contentKey;
        private long modifyTime;

        public String getContentKey() {
            return contentKey;
        }

        public void setContentKey(String contentKey) {
            this.contentKey = contentKey;
        }

        public long getModifyTime() {
            return modifyTime;
        }

        public void setModifyTime(long modifyTime) {
            this.modifyTime = modifyTime;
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
