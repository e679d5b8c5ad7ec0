// Stand-in for the vendor push SDK (com.vivo.push, obfuscated name i.e; not served): a push
// message: i() id, t() title, l() content, r() custom content, w() its key-value params.
package com.vivo.push.i;

import java.util.HashMap;
import java.util.Map;

public class e {
    private long msgId;
    private String title;
    private String content;
    private String customContent = "";
    private Map<String, String> params = new HashMap<>();

    public e() {
    }

    public e(long msgId, String title, String content, String customContent, Map<String, String> params) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.customContent = customContent == null ? "" : customContent;
        this.params = params == null ? new HashMap<>() : params;
    }

    public long i() {
        return msgId;
    }

    public String t() {
        return title;
    }

    public String l() {
        return content;
    }

    public String r() {
        return customContent;
    }

    public Map<String, String> w() {
        return params;
    }
}
