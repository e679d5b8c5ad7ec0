/*
 * Holds upgrade UI and download options as process-wide static values with defaults, read through
 * static getters and written through the nested Builder. Builder setters write straight into these
 * statics, or into GlobalSettings and FileBridge for the report, install-source, mobile-only and
 * download-path options. There is no build step: each call takes effect immediately, and the last
 * call wins. setNightMode and setIsSupportMaterialYou adjust their input against the device before
 * storing it.
 */
package com.vivo.upgradelibrary;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.interfaces.NightMode;
import com.vivo.upgradelibrary.common.modulebridge.FileBridge;
import com.vivo.upgradelibrary.common.utils.ConfigUtils;
import com.vivo.upgradelibrary.common.utils.DeviceUtils2;
import com.vivo.upgradelibrary.upmode.appdialog.DialogListener;

public class UpgradeModleBuilder extends GlobalSettings {
    private static String customDialogStyle = "vivo_upgrade_dialog_sytle";
    private static DialogListener dialogListener;
    /**
     * Stored and returned as given; no setter checks its range, so zero or negative values reach
     * callers unchanged.
     */
    private static int notifyProgressGap = 10;
    private static boolean vivoStyleDialog = true;
    private static boolean buriedPointEnabled = true;
    /**
     * Defaults to 7, and setIgnoreDays accepts any int without validation.
     */
    private static int ignoreDays = 7;
    private static boolean isCustomLayout = false;
    private static boolean customXml = false;
    private static boolean toastEnabled = true;
    /**
     * The default is chosen once at class load: CUSTOM_NIGHT_MODE when
     * ConfigUtils.needCustomNightMode() is true, otherwise SYSTEM_AUTO_REVERSE_NIGHT_MODE. Only
     * setNightMode changes it afterwards.
     */
    private static NightMode nightMode = ConfigUtils.needCustomNightMode() ? NightMode.CUSTOM_NIGHT_MODE : NightMode.SYSTEM_AUTO_REVERSE_NIGHT_MODE;
    private static boolean removeExitSetupButton = false;
    private static boolean disableLaunchAppStore = false;
    private static boolean supportBigFont = true;
    private static boolean supportGlobalTheme = true;
    private static boolean supportMaterialYou = false;
    private static boolean supportDisplaySize = true;
    private static boolean needUpgradeActivityInNewTask = true; //设置升级弹窗是否需要开新的task栈。默认开新的
    private static boolean allowSilentDownload = true;

    public static boolean getIsDisableLaunchAppStore() {
        return disableLaunchAppStore;
    }

    public static boolean getIsReomveExitSetupButton() {
        return removeExitSetupButton;
    }

    /**
     * Not cached here: each call reads the current path from the FileBridge singleton, the same
     * store that setDownloadFilePath writes.
     */
    public static String getsDownloadPath() {
        return FileBridge.getInstance().getDownloadPath();
    }

    public static int getsIgnoreDays() {
        return ignoreDays;
    }

    /**
     * Null until setDialogListener is called, so callers must handle a missing listener.
     */
    public static DialogListener getsDialogListener() {
        return dialogListener;
    }

    public static String getsCustomDialogStyle() {
        return customDialogStyle;
    }

    public static boolean issIsCustomLayout() {
        return isCustomLayout;
    }

    public static boolean issCustomXML() {
        return customXml;
    }

    public static boolean issIsVivoStyleDialog() {
        return vivoStyleDialog;
    }

    public static boolean issToastEnabled() {
        return toastEnabled;
    }

    public static int getsNotifyProgressGap() {
        return notifyProgressGap;
    }

    /**
     * Returns either the class-load default or the value already normalised by setNightMode;
     * nothing is recomputed against the device here.
     */
    public static NightMode getNightMode() {
        return nightMode;
    }

    /**
     * Reporting runs only while both setBuriedPointEnabled and setSupportReportOverSea (kept in
     * GlobalSettings) allow it.
     */
    public static boolean issIsReportBuried() {
        return buriedPointEnabled && GlobalSettings.issIsReportBuried();
    }

    /**
     * Forwarders only: these values live in GlobalSettings and are written through the Builder's
     * delegating setters.
     */
    public static boolean isInstallIgnoreUnknown() {
        return GlobalSettings.isInstallIgnoreUnknown();
    }

    public static boolean isDisplayOnlyOnMobile() {
        return GlobalSettings.isDisplayOnlyOnMobile();
    }

    public static boolean isSupportBigFont() {
        return supportBigFont;
    }

    public static boolean isSupportGlobalTheme() {
        return supportGlobalTheme;
    }

    /**
     * Can be true only if it was set while DeviceUtils2.isMaterialYouSupported() returned true.
     */
    public static boolean isSupportMaterialYou() {
        return supportMaterialYou;
    }

    public static boolean isSupportDisplaySize() {
        return supportDisplaySize;
    }

    public static boolean issNeedUpgradeActivityInNewTask() {
        return needUpgradeActivityInNewTask;
    }

    public static boolean isAllowSilentDownload() {
        return allowSilentDownload;
    }

    /**
     * Builder has no fields of its own. Each setter mutates the enclosing class's statics or a
     * delegate and returns this for chaining. Getters see only what has been written so far, so
     * settings must be applied before the code that reads them runs.
     */
    public static class Builder {

        public UpgradeModleBuilder.Builder setCustomDialogStyleXml(String xml) {
            UpgradeLogger.debug("UpgradeModleBuilder", "============= setCustomDialogStyleXml :" + xml + " =============");
            customDialogStyle = xml;
            return this;
        }

        public UpgradeModleBuilder.Builder setDialogListener(DialogListener listener) {
            UpgradeLogger.debug("UpgradeModleBuilder", "=============  setDialogListener :" + listener + "=============");
            // Held in a static field, so the listener stays reachable for the life of the process
            // until it is replaced.
            UpgradeModleBuilder.dialogListener = listener;
            return this;
        }

        public UpgradeModleBuilder.Builder setNotifyProgressGap(int progressGap) {
            UpgradeLogger.debug("UpgradeModleBuilder", "=============  setNotifyProgressGap :" + progressGap + "=============");
            UpgradeModleBuilder.notifyProgressGap = progressGap;
            return this;
        }

        public UpgradeModleBuilder.Builder setVivoStyleDialog(boolean vivoStyleDialog) {
            UpgradeLogger.debug("UpgradeModleBuilder", "=============  setVivoStyleDialog :" + vivoStyleDialog + "=============");
            UpgradeModleBuilder.vivoStyleDialog = vivoStyleDialog;
            return this;
        }

        public UpgradeModleBuilder.Builder setDownloadFilePath(String path) {
            UpgradeLogger.debug("UpgradeModleBuilder", "=============  setDownloadFilePath :" + path + "=============");
            // Storage is delegated to FileBridge, and getsDownloadPath reads it back from the same
            // singleton.
            FileBridge.getInstance().setDownloadPath(path);
            return this;
        }

        public UpgradeModleBuilder.Builder setBuriedPointEnabled(boolean buriedPointEnabled) {
            UpgradeLogger.debug("UpgradeModleBuilder", "============= setBuriedPointEnabled  :" + buriedPointEnabled + "=============");
            UpgradeModleBuilder.buriedPointEnabled = buriedPointEnabled;
            return this;
        }

        public UpgradeModleBuilder.Builder setIgnoreDays(int days) {
            UpgradeLogger.debug("UpgradeModleBuilder", "============= setIgnoreDays  :" + days + "=============");
            ignoreDays = days;
            return this;
        }

        public UpgradeModleBuilder.Builder setIsCustomLayout(boolean isCustomLayout) {
            UpgradeLogger.debug("UpgradeModleBuilder", "============= setIsCustomLayout  :" + isCustomLayout + "=============");
            UpgradeModleBuilder.isCustomLayout = isCustomLayout;
            return this;
        }

        public UpgradeModleBuilder.Builder setIsToastEnabled(boolean toastEnabled) {
            UpgradeLogger.debug("UpgradeModleBuilder", "============= setIsToastEnabled  :" + toastEnabled + "=============");
            UpgradeModleBuilder.toastEnabled = toastEnabled;
            return this;
        }

        public UpgradeModleBuilder.Builder setNightMode(NightMode nightMode) {
            UpgradeLogger.debug("UpgradeModleBuilder", "============= setNightMode  :" + nightMode + "=============");
            // Normalises the request. Where ConfigUtils.needCustomNightMode() is true,
            // SYSTEM_AUTO_REVERSE_NIGHT_MODE is replaced by CUSTOM_NIGHT_MODE; any other value,
            // including null, is stored as passed.
            UpgradeModleBuilder.nightMode = (ConfigUtils.needCustomNightMode() && nightMode == NightMode.SYSTEM_AUTO_REVERSE_NIGHT_MODE) ? NightMode.CUSTOM_NIGHT_MODE : nightMode;
            return this;
        }

        public UpgradeModleBuilder.Builder setSupportReportOverSea(boolean isReport) {
            // This writes through to GlobalSettings. issIsReportBuried also needs setBuriedPointEnabled.
            GlobalSettings.setsIsReportBuried(isReport);
            return this;
        }

        public UpgradeModleBuilder.Builder setInstallIgnoreUnknownSource(boolean enable) {
            // Forwards to GlobalSettings; isInstallIgnoreUnknown reads the value back from there.
            GlobalSettings.setsIsInstallIgnoreUnknown(enable);
            return this;
        }

        public UpgradeModleBuilder.Builder setIsReomveExitSetupButton(boolean enable) {
            // Written directly without a log line, and read through getIsReomveExitSetupButton.
            removeExitSetupButton = enable;
            return this;
        }

        public UpgradeModleBuilder.Builder setIsDisplayOnlyOnMobile(boolean enable) {
            // Forwards to GlobalSettings; isDisplayOnlyOnMobile reads the value back from there.
            GlobalSettings.setDisplayOnlyOnMobile(enable);
            return this;
        }

        public UpgradeModleBuilder.Builder setIsDisableLaunchAppStore(boolean disable) {
            disableLaunchAppStore = disable;
            return this;
        }

        public UpgradeModleBuilder.Builder setIsSupportBigFont(boolean isSupportBigFont) {
            UpgradeLogger.debug("UpgradeModleBuilder", "============= setIsSupportBigFont  :" + isSupportBigFont + "=============");
            UpgradeModleBuilder.supportBigFont = isSupportBigFont;
            return this;
        }

        public UpgradeModleBuilder.Builder setIsSupportGlobalTheme(boolean isSupportGlobalTheme) {
            UpgradeLogger.debug("UpgradeModleBuilder", "============= setIsSupportThemeChangeAboveOS20  :" + isSupportGlobalTheme + "=============");
            UpgradeModleBuilder.supportGlobalTheme = isSupportGlobalTheme;
            return this;
        }

        public UpgradeModleBuilder.Builder setIsSupportMaterialYou(boolean isSupportMaterialYou) {
            UpgradeLogger.debug("UpgradeModleBuilder", "============= setIsSupportMaterialYou  :" + isSupportMaterialYou + "=============");
            // The device check runs at call time. On unsupported devices any request is stored as
            // false, so passing true there has no effect.
            if (!DeviceUtils2.isMaterialYouSupported()) {
                UpgradeModleBuilder.supportMaterialYou = false;
            } else {
                UpgradeModleBuilder.supportMaterialYou = isSupportMaterialYou;
            }
            return this;
        }

        public UpgradeModleBuilder.Builder setIsSupportDisplaySize(boolean isSupportDisplaySize) {
            UpgradeLogger.debug("UpgradeModleBuilder", "============= sIsSupportDisplaySize  :" + isSupportDisplaySize + "=============");
            UpgradeModleBuilder.supportDisplaySize = isSupportDisplaySize;
            return this;
        }

        public UpgradeModleBuilder.Builder setIsNeedUpgradeActivityInNewTask(boolean isNewTask) {
            UpgradeLogger.debug("UpgradeModleBuilder", "============= sIsSupportDisplaySize  :" + isNewTask + "=============");
            UpgradeModleBuilder.needUpgradeActivityInNewTask = isNewTask;
            return this;
        }

        public UpgradeModleBuilder.Builder setIsAllowSilentDownload(boolean allowSilentDownload) {
            UpgradeLogger.debug("UpgradeModleBuilder", "============= setIsAllowSilentDownload  :" + allowSilentDownload + "=============");
            UpgradeModleBuilder.allowSilentDownload = allowSilentDownload;
            return this;
        }
    }
}
