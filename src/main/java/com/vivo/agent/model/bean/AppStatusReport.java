package com.vivo.agent.model.bean;

import com.google.gson.JsonObject;

/**
 * What is known of a map app for a status report: its version, its process state (0 not
 * running, 1 background, 2 foreground), whether it is frozen, and the scene it reports.
 */
public class AppStatusReport {
    private final String app;
    private String versionName;
    private int versionCode;
    private int processState;
    private boolean enabled;
    private String scene;

    public AppStatusReport(String app) {
        this.app = app;
    }

    public String getApp() {
        return app;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getProcessState() {
        return processState;
    }

    public void setProcessState(int processState) {
        this.processState = processState;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public JsonObject toJsonObject() {
        JsonObject json = new JsonObject();
        json.addProperty("app", app);
        json.addProperty("versionName", versionName);
        json.addProperty("versionCode", versionCode);
        json.addProperty("processState", processState);
        json.addProperty("enabled", enabled);
        json.addProperty("scene", scene);
        return json;
    }
}
