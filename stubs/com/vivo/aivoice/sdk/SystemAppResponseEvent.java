// Stand-in for the vendor voice SDK's SystemAppResponseEvent (not served): the Gson bean a system
// app answers a command with.
package com.vivo.aivoice.sdk;

import java.util.Map;

public class SystemAppResponseEvent {
    private Map<String, String> payload;
    private String nlg;
    private String res;
    private String[] contents;

    public Map<String, String> getPayload() {
        return payload;
    }

    public String getNlg() {
        return nlg;
    }

    public String getRes() {
        return res;
    }

    public String[] getContents() {
        return contents;
    }
}
