/*
 * Wraps the upgrade library behind one lazily created instance: construction initializes the
 * security SDK and the upgrade helper, and each query path initializes the helper again before
 * calling doQueryProgress. Results arrive through OnUpgradeQueryListener callbacks, which store
 * the found version code under "new_version_code" in the default preferences or remove it when the
 * query finds nothing. User checks go through startUpgradeCheck and dispatchUpgradeRequest,
 * automatic checks from the broadcast receiver go through upgradeAuto and queryAutoUpgrade, and
 * settings checks go through updateForSettings. Only the user and settings paths report back
 * through UpgradeResultListener.
 */
package com.vivo.agent.base.upgrade;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.LogUtils;
import com.vivo.identifier.IdentifierManager;
import com.vivo.security.SecurityInit;
import com.vivo.upgradelibrary.UpgradeConfigure;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.common.bean.Identifier;
import com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener;
import com.vivo.upgradelibrary.common.modulebridge.UpgradeFlags;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.List;

/**
 * 升级服务代理类，封装框架api
 */

public class VersionUpgradeManager {
    private static int MAGIC_ID = 234868462;
    private static VersionUpgradeManager sInstance;

    public static VersionUpgradeManager getInstance() {
        if (sInstance == null) {
            sInstance = new VersionUpgradeManager();
        }
        return sInstance;
    }

    private VersionUpgradeManager() {
        //安全SDK初始化
        try {
            // A failure here is logged and swallowed, so the upgrade helper below is still
            // initialized.
            SecurityInit.initialize(BaseApplication.Companion.getAppContext());
        } catch (Throwable throwable) {
            LogUtils.error("VersionUpgradeManager", "", throwable);
        }
        initUpgradeHelper();
    }

    public void initUpgradeHelper() {
        // Supplies the device identifiers the library asks for: the VAID from IdentifierManager,
        // and an empty string as the serial number.
        UpgrageModleHelper.getInstance().initialize(BaseApplication.Companion.getApplication(), new Identifier() {
            @Override
            public String getVaid() {
                return IdentifierManager.getVAID(BaseApplication.Companion.getAppContext());
            }

            @Override
            public String getSn() {
                return "";
            }
        });
    }

    /**
     * Exit callback that does nothing, passed by startUpgradeCheck so that the library gets a
     * non-null callback even though callers of that method supply none.
     */
    private OnExitApplicationCallback EMPTY_EXIT_CALLBACK = new OnExitApplicationCallback() {
        @Override
        public void onExitApplication() {

        }
    };

    /**
     * Type 2 runs a user query with configure flag FLAG_USER. Type 4 stops a running query. A null
     * context or any other type does nothing.
     */
    public synchronized void dispatchUpgradeRequest(Context context, int upgradeType, OnExitApplicationCallback onExitCallback
            , UpgradeResultListener listener) {
        if (context == null) {
            return;
        }
        switch (upgradeType) {
            case 2:
                queryUserUpgrade(context, UpgradeFlags.FLAG_USER,
                        onExitCallback, listener);
                break;
            case 4:
                stopQuery();
                break;        }
    }

    /**
     * 主动检查更新
     */
    public void startUpgradeCheck(Context context, int upgradeType, UpgradeResultListener listener) {
        LogUtils.debug("VersionUpgradeManager", "in VersionUpgradeManager");
        // Always routes through dispatchUpgradeRequest with the do-nothing exit callback, so
        // upgradeType 2 starts a user query and 4 stops one.
        dispatchUpgradeRequest(context, upgradeType, EMPTY_EXIT_CALLBACK, listener);
    }

    /**
     * 取消主动检查更新操作
     *
     */
    public void stopUpgradeQuery() {
        // Makes the same library call as the private stopQuery used by dispatchUpgradeRequest for
        // type 4.
        UpgrageModleHelper.getInstance().doStopQuery();
    }

    /**
     * 自动检查更新，异步操作
     */
    public void queryAutoUpgrade(Context context, String upgradeType, OnExitApplicationCallback exitCallback) {
        LogUtils.info("VersionUpgradeManager", "UpgradeCheck :" + "start");
        initUpgradeHelper();
        // Queries with no configure object and no exit callback on the query itself. The download
        // is started later, from the callback, and only under the foreground condition below.
        UpgrageModleHelper.getInstance().doQueryProgress(null, new OnUpgradeQueryListener() {
            @Override
            public void onUpgradeQueryResult(AppUpdateInfo info1) {
                LogUtils.info("VersionUpgradeManager", "onUpgradeQueryResult needUpdate:" + (info1 != null && info1.needUpdate) + " + info1 = " + info1);
                // An update is acted on only when info is non-null, its size is positive and
                // needUpdate is set. For example, size 0 with needUpdate true falls to the else
                // branch and clears the stored version code.
                if (info1 != null && info1.size > 0 && info1.needUpdate) {
                    ComponentName componentNames = getForegroundActivity(BaseApplication.Companion.getAppContext());
                    // If the foreground task's package does not contain this fixed substring,
                    // nothing is downloaded and the stored version code is left as it was. A check
                    // made while another app is in front therefore neither records nor clears it.
                    if (componentNames != null && componentNames.getPackageName().contains("com.vivo.base.agent")) {
                        LogUtils.error("VersionUpgradeManager", "doUpdateProgress ");
                        // The download uses the configuration for the user flag and the caller's
                        // exit callback, which is null when started from the broadcast receiver.
                        UpgradeConfigure mUpgradeConfigure = UpgradeConfigure.getConfigure(UpgradeFlags.FLAG_USER);
                        UpgrageModleHelper.getInstance().doUpdateProgress(mUpgradeConfigure, exitCallback);
                        //记录检查更新的结果
                        AgentPreferences.putDefaultValue("new_version_code", info1.vercode);
                    }
                } else {
                    LogUtils.info("VersionUpgradeManager", "no update");
                    AgentPreferences.removeDefaultValue("new_version_code");
                }
            }
        }, null);
    }

    private ComponentName getForegroundActivity(Context paramContext) {
        LogUtils.error("VersionUpgradeManager", "getForegroundActivity");
        ComponentName mComponentName  = null;
        // Asks for at most two running tasks and returns the top activity of the first task that
        // has one. A null entry or a null topActivity moves on to the next task, and null comes
        // back when no task has one or the list is empty or null.
        List<ActivityManager.RunningTaskInfo> localList = ((ActivityManager)paramContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(2);
        if (localList != null) {
            int taskNum = localList.size();
            if (taskNum > 0) {
                for (int i = 0; i < taskNum; i++) {
                    ActivityManager.RunningTaskInfo task = localList.get(i);
                    if ((task != null) && (task.topActivity != null)) {
                        return task.topActivity;
                    }
                }
            }
        }
        return mComponentName;
    }

    /**
     * 主动检查更新
     */
    private void queryUserUpgrade(Context context, int flags, OnExitApplicationCallback exitCallback, UpgradeResultListener listener) {
        LogUtils.debug("VersionUpgradeManager", "in userUpgradeCheck");
        initUpgradeHelper();
        // Uses the configure object for the given flags and passes the caller's exit callback
        // through to the library.
        UpgrageModleHelper.getInstance().doQueryProgress(UpgradeConfigure.getConfigure(flags),
                new OnUpgradeQueryListener() {
                    @Override
                    public void onUpgradeQueryResult(AppUpdateInfo info1) {
                        LogUtils.info("VersionUpgradeManager", "onUpgradeQueryResult by user" + " info1 = " + info1);
                        // The download step is handed the result before any check, even when info
                        // is null.
                        UpgrageModleHelper.getInstance().doDownloadProgress(info1);
                        // Unlike the automatic path, needUpdate is not checked here: a positive
                        // size alone counts as a new version, and the listener gets true with the
                        // version name. Otherwise the stored code is removed and the listener is
                        // not called at all.
                        if (info1 != null && (info1.size > 0)) {
                            LogUtils.info("VersionUpgradeManager", "onUpgradeQueryResult info1 = " + info1.size);
                            //记录检查更新的结果
                            AgentPreferences.putDefaultValue("new_version_code", info1.vercode);
                            //回调
                            if (listener != null) {
                                listener.onUpgradeResult(true, info1.vername);
                            }
                        } else {
                            LogUtils.info("VersionUpgradeManager", "no update");
                            AgentPreferences.removeDefaultValue("new_version_code");
                        }
                    }
                }, exitCallback);
    }

    private static void stopQuery() {
        UpgrageModleHelper.getInstance().doStopQuery();
    }

    public void upgradeAuto(String action, OnExitApplicationCallback onExitCallback) {
        LogUtils.error("VersionUpgradeManager", " upgradeAuto");
        //检查版本更新
        if (ContextCompat.checkSelfPermission(BaseApplication.Companion.getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            queryAutoUpgrade(BaseApplication.Companion.getAppContext(), action, onExitCallback);
        } else {
            LogUtils.error("VersionUpgradeManager", " upgradeAuto else");
        }
    }



    public void updateForSettings(Context context, UpgradeResultListener listener) {
        LogUtils.info("VersionUpgradeManager", " updateForSettings doQueryProgress start");
        initUpgradeHelper();
        // Same shape as the user query, but with no configure object, no exit callback and no
        // download step; it only records the result and notifies the listener.
        UpgrageModleHelper.getInstance().doQueryProgress(null, new OnUpgradeQueryListener() {
                    @Override
                    public void onUpgradeQueryResult(AppUpdateInfo info1) {
                        LogUtils.info("VersionUpgradeManager", "onUpgradeQueryResult info1 = " + info1);
                        // As in the user path, a null info or a size of 0 removes the stored
                        // version code and leaves the listener uncalled.
                        if (info1 != null && (info1.size > 0)) {
                            LogUtils.info("VersionUpgradeManager", "onUpgradeQueryResult info1 = " + info1.size);
                            //记录检查更新的结果
                            AgentPreferences.putDefaultValue("new_version_code", info1.vercode);
                            //回调
                            if (listener != null) {
                                listener.onUpgradeResult(true, info1.vername);
                            }
                        } else {
                            LogUtils.info("VersionUpgradeManager", "no update");
                            AgentPreferences.removeDefaultValue("new_version_code");
                        }
                    }
                }, null);
        LogUtils.info("VersionUpgradeManager", " updateForSettings doQueryProgress end");
    }
}
