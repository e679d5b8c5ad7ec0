/*
 * Does the work for a broadcast delivered to NetChangeAndChargingReceiver: it loads the stored
 * update info and, the first time in this process, reports what started it. It then lets
 * SilentTimingManager check the install conditions and maybe install, and unregisters all silent
 * timing when told to. The static NetChangeAndChargingReceiver.sTriggered flag is shared by every
 * task in the process. The PendingResult, when given, is finished only after all other steps.
 */
package com.vivo.upgradelibrary.common.upgrademode.install.silenttiming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.utils.DeviceUtils2;
import com.vivo.upgradelibrary.common.utils.FormatUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * 开启静默安装调用
 */
final class ReceiverWorkTask implements Runnable {

    final NetChangeAndChargingReceiver receiver;
    final Context context;
    final Intent intent;
    /**
     * May be null; when set it is finished as the last step of run, so the broadcast stays open
     * until the install check is done.
     */
    final BroadcastReceiver.PendingResult pendingResult;

    ReceiverWorkTask(NetChangeAndChargingReceiver receiver, Context context, Intent intent,
                     BroadcastReceiver.PendingResult pendingResult) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
        this.pendingResult = pendingResult;
    }

    @Override
    public final void run() {

        UpgradeLogger.debug("NetChangeAndChargingReceiver", "work running");

        AppUpdateInfo updateInfo = DeviceUtils2.loadUpdateInfo(context.getApplicationContext());

        UpgradeLogger.debug("NetChangeAndChargingReceiver",
                "new process sApplication is " + NetChangeAndChargingReceiver.sTriggered);

        // 没被触发过
        if (!NetChangeAndChargingReceiver.sTriggered) {

            // Stays 0 for any action other than the four checked below.
            int startType = 0;

            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())
                    || "vivo_android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                // 网络
                startType = 1;
            } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())
                    || "vivo_android.intent.action.ACTION_POWER_CONNECTED".equals(intent.getAction())) {
                // 充电
                startType = 2;
            }

            UpgradeLogger.debug("NetChangeAndChargingReceiver", "start type is " + startType);

            // Reached only while sTriggered is false, and the flag is set right after, so later
            // runs in this process skip the report.
            DeviceUtils2.reportStartType(updateInfo, startType);
        }

        // 标记广播已被触发过
        NetChangeAndChargingReceiver.sTriggered = true;

        Context applicationContext = context.getApplicationContext();

        SilentTimingManager listener
                = new SilentTimingManager(updateInfo);

        // 检查后 unRegisterAllSilentTiming
        boolean unregister = listener.checkAndUnregister(applicationContext);

        // True when the file hash fails, the update info changed, or an install was started. False
        // for a null context or a failed screen, power, timeout or foreground check, so the silent
        // timing stays registered for the next broadcast.
        if (unregister) {
            FormatUtils.unregisterAllSilentTiming();
            UpgradeLogger.debug("NetChangeAndChargingReceiver",
                    "unRegisterAllSilentTiming");
        }

        if (pendingResult != null) {
            UpgradeLogger.debug("NetChangeAndChargingReceiver", "result.finish");
            this.pendingResult.finish();
        }
    }
}
