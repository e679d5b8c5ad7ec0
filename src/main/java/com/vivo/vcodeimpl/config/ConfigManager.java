package com.vivo.vcodeimpl.config;

/**
 * The config manager under its older name: everything lives in ModuleConfigManager.
 */
public final class ConfigManager {
    private ConfigManager() {
    }

    public static ModuleConfigManager getInstance() {
        return ModuleConfigManager.getInstance();
    }

    public static String getPdReportUrl() {
        return ModuleConfigManager.getPdReportUrl();
    }

    public static String getPrReportUrl() {
        return ModuleConfigManager.getPrReportUrl();
    }

    public static String getOdReportUrl() {
        return ModuleConfigManager.getOdReportUrl();
    }

    public static String getOrReportUrl() {
        return ModuleConfigManager.getOrReportUrl();
    }
}
