package com.vivo.agent.base.model.bean;

/**
 * One app of the white list the server sends: an app the assistant may open or act in, by
 * package, the intent (kind of use) it serves, its type and its actor plugin.
 */
public class AppWhiteListBean {
    private String appName;
    private String description;
    private String packageName;
    private String intent;
    private int appType;
    private String plugName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setPlugName(String plugName) {
        this.plugName = plugName;
    }

    /** The actor plugin's name, as set by setPlugName. */
    public String getPluginName() {
        return plugName;
    }
}
