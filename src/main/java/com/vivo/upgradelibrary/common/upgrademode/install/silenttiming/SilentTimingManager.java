/*
 * Drives the silent install trigger. Static helpers turn the NetChangeAndChargingReceiver
 * component on or off, read its state and send it an explicit broadcast, while an instance wraps a
 * SilentInstallChecker for one update info. checkAndUnregister runs the hash check, then
 * canSilentInstall (keyguard or screen, battery, timeout, app not in front), then the server info
 * check, and finally starts the install with type 4. Its return value tells the caller whether all
 * silent timing should be unregistered; only a null context or a failed run-time condition keeps
 * it.
 */
package com.vivo.upgradelibrary.common.upgrademode.install.silenttiming;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.utils.FormatUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.Arrays;
import java.util.List;

/**
 * @Description : 静默安装触发器管理类
 */
public final class SilentTimingManager implements SilentTimingListener {

    /**
     * Built from the constructor's update info; it is the only state an instance holds.
     */
    private SilentInstallChecker checker;

    public SilentTimingManager(AppUpdateInfo updateInfo) {
        this.checker = new SilentInstallChecker(updateInfo);
    }

    /**
     * 开启静默安装 receiver
     */
    public static void enableReceiver(Context context) {
        if (context == null) {
            return;
        }
        ComponentName receiver = new ComponentName(context,
                NetChangeAndChargingReceiver.class);
        PackageManager pm = context.getPackageManager();
        try {
            // A receiver left at the manifest default (COMPONENT_ENABLED_STATE_DEFAULT)
            // is also set explicitly. Exceptions are swallowed and
            // leave the state unchanged.
            if (PackageManager.COMPONENT_ENABLED_STATE_ENABLED != pm
                    .getComponentEnabledSetting(receiver)) {
                // DONT_KILL_APP keeps the app process running while the component state changes.
                pm.setComponentEnabledSetting(
                        receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                UpgradeLogger
                        .info("NetChangeAndChargingSilentTime",
                                "enable NetChangeAndChargingSilentTime NetChangeAndChargingReceiver");
            }
        } catch (Exception e) {
        }
    }

    public static void disableReceiver(Context context) {
        if (context == null) {
            return;
        }
        try {
            ComponentName receiver = new ComponentName(context,
                    NetChangeAndChargingReceiver.class);
            PackageManager pm = context.getPackageManager();
            // The same DONT_KILL_APP flag and silent
            // failure apply as in enableReceiver.
            if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED != pm
                    .getComponentEnabledSetting(receiver)) {
                pm.setComponentEnabledSetting(
                        receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                UpgradeLogger
                        .info("NetChangeAndChargingSilentTime",
                                "disable NetChangeAndChargingSilentTime NetChangeAndChargingReceiver");
            }
        } catch (Exception e) {

        }
    }


    /**
     * 静默安装 receiver 是否已经开启
     */

    public static boolean isReceiverEnabled(Context context,
                                            Class receiverClass) {

        if (context == null) {
            return false;
        }

        boolean enabled = false;
        ComponentName receiver = new ComponentName(context,
                receiverClass);
        PackageManager pm = context.getPackageManager();
        try {
            // 1 is COMPONENT_ENABLED_STATE_ENABLED, so a receiver still at the manifest default
            // (0) reads as not enabled here.
            if (1 == pm
                    .getComponentEnabledSetting(receiver)) {
                enabled = true;
            }
        } catch (Exception ignore) {

        }
        return enabled;
    }

    /**
     * 发送静默安装广播
     */
    public static void sendSilentInstallBroadcast(Context context) {

        if (context == null) {
            return;
        }

        Intent intent = new Intent("upgrade_self_silent_install");
        // With an explicit component only this app's receiver gets the broadcast, and only while
        // that component is enabled.
        intent.setComponent(new ComponentName(context,
                NetChangeAndChargingReceiver.class));
        context.sendBroadcast(intent);
    }

    /**
     * 可以进行静默安装时的条件检查
     * 但不包括文件sha256检查
     */
    @Override
    public final boolean canSilentInstall(Context context) {
        // Starts false, so a missing system service counts as screen on and the method returns
        // false at the next test.
        boolean screenOff = false;

        int sdkInt = Build.VERSION.SDK_INT;

        // On API 16 and up the keyguard lock is used instead of the screen state, so a locked
        // device with the screen on still passes.
        if (sdkInt > 15) {
            KeyguardManager km = (KeyguardManager) context
                    .getSystemService(Context.KEYGUARD_SERVICE);
            if (km != null) {
                screenOff = km.isKeyguardLocked();
                UpgradeLogger.debug("NetChangeAndChargingSilentTime",
                        "checkScreenOff sdk > 15 is " + String.valueOf(screenOff));
            }
        } else {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                screenOff = !pm.isScreenOn();
                UpgradeLogger.debug("NetChangeAndChargingSilentTime",
                        "checkScreenOff sdk <= 15 is " + String.valueOf(screenOff));
            }
        }

        // 当前页面熄屏时
        if (!screenOff) {
            return false;
        }

        // Power and timeout are checked before the process list; the timeout check reports state 4
        // when it fails.
        if (!checker.isPowerConditionMet(context)) {
            return false;
        }

        // 检查是否超过静默安装时间
        if (!checker.checkNotTimedOut()) {
            return false;
        }

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        try {
            // The foreground state of this app's processes is read. A null list throws, and every
            // failure ends in false, so the install goes ahead only when this app is not in front.
            List<ActivityManager.RunningAppProcessInfo> runningProcessInfo =
                    activityManager.getRunningAppProcesses();

            boolean runningTop = false;
            // The loop does not stop early; any foreground process whose package list holds this
            // package sets runningTop.
            for (ActivityManager.RunningAppProcessInfo info : runningProcessInfo) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && info.pkgList != null
                        && Arrays.asList(info.pkgList).contains(context.getPackageName())) {
                    runningTop = true;
                }
            }

            UpgradeLogger.debug("NetChangeAndChargingSilentTime",
                    "NetChangeAndChargingSilentTime isTop is " + String.valueOf(runningTop));

            // 应用不在前台时才可静默安装
            if (!runningTop) {
                return true;
            }
        } catch (Exception ignored) {
        }

        // Reached when this app is in front or when reading the process list threw.
        return false;
    }

    /**
     * 检查并且试着触发静默安装
     *
     * @param context application
     * @return 是否需要注销所有静默安装监听
     */
    final boolean checkAndUnregister(Context context) {

        if (context == null) {
            return false;
        }

        // The hash check comes first, so a file whose hash differs stops the listening without
        // looking at the screen or battery.
        if (!checker.isSha256Valid()) {
            // The caller's true result also leads to FormatUtils.unregisterAllSilentTiming in
            // ReceiverWorkTask.
            FormatUtils.unregisterSilentTiming(false);
            UpgradeLogger.debug("NetChangeAndChargingSilentTime",
                    "check file error , unregister ");
            return true;
        }

        // Run-time conditions can change, so failing them returns false and the listeners stay for
        // a later broadcast.
        if (!canSilentInstall(context)) {
            UpgradeLogger.debug("NetChangeAndChargingSilentTime",
                    "runtime condition error , do nothing");
            return false;
        }

        // The server query runs only after the device checks pass.
        if (!checker.isUpdateInfoUnchanged(context)) {
            FormatUtils.unregisterSilentTiming(false);
            UpgradeLogger.debug("NetChangeAndChargingSilentTime",
                    "check update info error , unregister and delete file");
            return true;
        }

        UpgradeLogger.debug("NetChangeAndChargingSilentTime",
                "check update info success , unregister ");
        // Returns true right after starting the install, without its outcome, so the trigger is
        // unregistered either way.
        checker.startSilentInstall(context, 4);

        return true;
    }
}
