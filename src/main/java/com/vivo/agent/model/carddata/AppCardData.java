package com.vivo.agent.model.carddata;

/**
 * One app to open or install: its name, icon and state (1: installed).
 */
public class AppCardData extends SelectCardData {
    public static final int CARD_TYPE = 11;

    private String appName;
    private String packageName;
    private String appIconUrl;
    private int appStatus;

    public AppCardData(String textContent, String appName, String packageName, String appIconUrl, int appStatus) {
        super(CARD_TYPE, textContent, null, null);
        this.appName = appName;
        this.packageName = packageName;
        this.appIconUrl = appIconUrl;
        this.appStatus = appStatus;
    }

    public String getAppName() {
        return appName;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public int getAppStatus() {
        return appStatus;
    }
}
