package com.vivo.upgradelibrary.common.modulebridge;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide state of the upgrade library: whether it is initialized, and per package the state
 * of its download and install (50 downloading, 60 idle, 80 installing).
 */
public final class UpgradeInitState {
    public static final int STATE_DOWNLOADING = 50;
    public static final int STATE_IDLE = 60;
    public static final int STATE_INSTALLING = 80;

    private static volatile boolean initialized;
    private static volatile boolean firstQuery = true;
    private final Map<String, Integer> packageStates = new ConcurrentHashMap<>();
    private final Map<String, Integer> installStates = new ConcurrentHashMap<>();
    private volatile boolean stopQueryOnCreate;

    private static final class InstanceHolder {
        private static final UpgradeInitState INSTANCE = new UpgradeInitState();
    }

    private UpgradeInitState() {
    }

    public static UpgradeInitState getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean value) {
        initialized = value;
    }

    public static boolean isFirstQuery() {
        return firstQuery;
    }

    public static void setFirstQuery(boolean value) {
        firstQuery = value;
    }

    public void setState(String pkgName, int state) {
        if (pkgName != null) {
            packageStates.put(pkgName, state);
        }
    }

    public int getPackageState(String pkgName) {
        Integer state = pkgName == null ? null : packageStates.get(pkgName);
        return state == null ? STATE_IDLE : state;
    }

    public int getDownloadState(Context context) {
        return context == null ? STATE_IDLE : getPackageState(context.getPackageName());
    }

    /**
     * Back to idle; with clearInstall the install state is reset as well.
     */
    public void resetDownloadState(Context context, boolean clearInstall) {
        if (context == null) {
            return;
        }
        packageStates.put(context.getPackageName(), STATE_IDLE);
        if (clearInstall) {
            installStates.remove(context.getPackageName());
        }
    }

    public void setInstallState(String pkgName, int state) {
        if (pkgName != null) {
            installStates.put(pkgName, state);
        }
    }

    public int getInstallState(Context context) {
        Integer state = context == null ? null : installStates.get(context.getPackageName());
        return state == null ? STATE_IDLE : state;
    }

    public boolean isStopQueryOnCreate() {
        return stopQueryOnCreate;
    }

    public void setStopQueryOnCreate(boolean value) {
        stopQueryOnCreate = value;
    }
}
