package com.vivo.agent.web.json;

import java.util.List;
import java.util.Map;

/**
 * Reply of the TTS file query: code 0 on success; data holds one map per file, with "fileUrl"
 * and "md5".
 */
public class TtsFileJsonBean {
    private int code;
    private String msg;
    private List<Map<String, String>> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Map<String, String>> getData() {
        return data;
    }
}
