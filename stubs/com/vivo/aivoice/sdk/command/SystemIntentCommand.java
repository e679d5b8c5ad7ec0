// Stand-in for the vendor voice SDK's SystemIntentCommand (not served): the command a system app
// (clock, music...) receives as JSON; fields as the app's code builds and reads them.
package com.vivo.aivoice.sdk.command;

import java.util.Map;

public class SystemIntentCommand {
    private int executType;
    private int sessionType;
    private String nlg;
    private String intent;
    private Map<String, String> payload;
    private String packageName;
    private String appName;
    private boolean needRecord;

    public SystemIntentCommand(int executType, int sessionType, String nlg, String intent,
            Map<String, String> payload, String packageName, String appName, boolean needRecord) {
        this.executType = executType;
        this.sessionType = sessionType;
        this.nlg = nlg;
        this.intent = intent;
        this.payload = payload;
        this.packageName = packageName;
        this.appName = appName;
        this.needRecord = needRecord;
    }

    public int getExecutType() {
        return executType;
    }

    public String getNlg() {
        return nlg;
    }

    public String getIntent() {
        return intent;
    }

    public Map<String, String> getPayload() {
        return payload;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getSlot(String key) {
        return payload == null ? null : payload.get(key);
    }

    /** The reply text of the command (its nlg). */
    public String getContent() {
        return nlg;
    }

    public void setSlot(String key, String value) {
        if (payload == null) {
            payload = new java.util.HashMap<>();
        }
        payload.put(key, value);
    }
}
