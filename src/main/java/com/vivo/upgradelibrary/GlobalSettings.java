package com.vivo.upgradelibrary;

/**
 * Settings shared by the library's modules; UpgradeModleBuilder writes them.
 */
public class GlobalSettings {
    private static boolean reportBuried = true;
    private static boolean installIgnoreUnknown = false;
    private static boolean displayOnlyOnMobile = false;

    protected GlobalSettings() {
    }

    public static boolean issIsReportBuried() {
        return reportBuried;
    }

    public static void setsIsReportBuried(boolean value) {
        reportBuried = value;
    }

    public static boolean isInstallIgnoreUnknown() {
        return installIgnoreUnknown;
    }

    public static void setsIsInstallIgnoreUnknown(boolean value) {
        installIgnoreUnknown = value;
    }

    public static boolean isDisplayOnlyOnMobile() {
        return displayOnlyOnMobile;
    }

    public static void setDisplayOnlyOnMobile(boolean value) {
        displayOnlyOnMobile = value;
    }
}
