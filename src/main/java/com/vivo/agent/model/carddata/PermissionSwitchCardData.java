package com.vivo.agent.model.carddata;

/**
 * A permission switch of another app: the switch card plus the app it belongs to.
 */
public class PermissionSwitchCardData extends SettingsSwitchCardData {
    public static final int CARD_TYPE = 7;

    private String sourcePkgName;
    private String sourceAppName;

    public PermissionSwitchCardData(String nlg, int type, boolean on, String sourcePkgName, String sourceAppName) {
        super(CARD_TYPE, nlg, type, on);
        this.sourcePkgName = sourcePkgName;
        this.sourceAppName = sourceAppName;
    }

    public String getSourcePkgName() {
        return sourcePkgName;
    }

    public String getSourceAppName() {
        return sourceAppName;
    }
}
