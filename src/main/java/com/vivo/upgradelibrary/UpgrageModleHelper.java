package com.vivo.upgradelibrary;

import android.app.Application;

import com.vivo.upgradelibrary.common.bean.Identifier;
import com.vivo.upgradelibrary.common.chain.QueryChainTask;
import com.vivo.upgradelibrary.common.chain.QueryListenerAdapter;
import com.vivo.upgradelibrary.common.chain.QueryTaskManager;
import com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener;
import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.BridgeRegistry;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.modulebridge.UpgradeFlags;
import com.vivo.upgradelibrary.common.modulebridge.UpgradeInitState;
import com.vivo.upgradelibrary.common.upgrademode.DownloadStarter;
import com.vivo.upgradelibrary.moduleui.dialog.sdk.UpgradeUiAdapter;
import com.vivo.upgradelibrary.moduleui.notify.UpgradeNotification;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * Entry of the upgrade library for the host app: initialize, query the server, run the upgrade
 * (dialog, download, install), stop a query.
 */
public final class UpgrageModleHelper {
    private static final String TAG = "UpgrageModleHelper";
    private Application registeredApplication;

    private static final class InstanceHolder {
        private static final UpgrageModleHelper INSTANCE = new UpgrageModleHelper();
    }

    private UpgrageModleHelper() {
    }

    public static UpgrageModleHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * May be called again; the context and identifier are replaced, the UI modules are set once
     * per application.
     */
    public synchronized void initialize(Application application, Identifier identifier) {
        if (application == null) {
            UpgradeLogger.warn(TAG, "initialize without application");
            return;
        }
        ModuleManager.getInstance().init(application, identifier);
        if (registeredApplication != application) {
            registeredApplication = application;
            application.registerActivityLifecycleCallbacks(BridgeRegistry.getInstance().getActivityStack());
            BridgeRegistry.getInstance().setDialog(new UpgradeUiAdapter(null));
            BridgeRegistry.getInstance().setNotification(new UpgradeNotification(application));
        }
        UpgradeInitState.setInitialized(true);
    }

    /**
     * Asks the server whether a newer version exists; the listener gets the answer on the main
     * thread (null when the query failed).
     */
    public void doQueryProgress(UpgradeConfigure configure, OnUpgradeQueryListener listener,
                                OnExitApplicationCallback exitCallback) {
        int flags = configure == null ? 0 : configure.getFlags();
        startQuery(flags, listener, exitCallback, false);
    }

    /**
     * Queries again and runs the upgrade the answer offers.
     */
    public void doUpdateProgress(UpgradeConfigure configure, OnExitApplicationCallback exitCallback) {
        int flags = configure == null ? 0 : configure.getFlags();
        startQuery(flags, null, exitCallback, true);
    }

    private void startQuery(int flags, OnUpgradeQueryListener listener, OnExitApplicationCallback exitCallback,
                            boolean upgrade) {
        UpgradeFlags.setFlags(flags);
        boolean manual = UpgradeFlags.hasFlag(flags, UpgradeFlags.FLAG_USER) || UpgradeFlags.hasFlag(flags, UpgradeFlags.FLAG_MANUAL);
        QueryChainTask task = new QueryChainTask("", QueryTaskManager.getInstance(), manual, upgrade);
        task.setListener(new QueryListenerAdapter(listener));
        task.setExitCallback(exitCallback);
        QueryTaskManager.getInstance().doQueryProgress(upgrade ? "upgrade" : "query", task);
    }

    /**
     * Runs the upgrade an earlier answer offered.
     */
    public void doDownloadProgress(AppUpdateInfo info) {
        DownloadStarter.startUpdate(info, null, null, false);
    }

    public void doStopQuery() {
        QueryTaskManager.getInstance().cancelQuery();
    }
}
