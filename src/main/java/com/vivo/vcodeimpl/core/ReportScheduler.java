/*
 * Schedules report uploads on a named "VCodeScheduler" thread: per-module delayed uploads, a
 * startup report, a Wi-Fi triggered report and a background report. startDelay keeps at most one
 * pending DelayRunnable per module, tracked in a static map under a lock; when it fires it uploads
 * that module only if the screen is on and reporting is allowed. The three ReportRunner instances
 * each clear that map and upload every known module, then uninstalled modules that still have info
 * and config. When screen monitoring is enabled, a listener keeps screenOn current; unregister
 * removes posted work, that listener and the network callback.
 */
package com.vivo.vcodeimpl.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.log.DebugLog;
import com.vivo.vcodeimpl.network.NetworkCallbacks;
import com.vivo.vcodeimpl.network.NetworkListener;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 上报调度器，具体的上报调度逻辑
 */
class ReportScheduler implements Schedulable, NetworkListener {
    private static final String logTag = RuleUtil.genTag(ReportScheduler.class);
    /**
     * Static, so it is shared by every ReportScheduler instance, including one created after
     * setPowerSaving swaps schedulers; the value is kept so the pending runnable can be removed
     * from the thread.
     */
    private static final Map<String, DelayRunnable> delayedReports = new ConcurrentHashMap<String, DelayRunnable>();
    /**
     * Fixed once per process: nextInt(180000)+20000 gives 20,000 to 199,999 ms normally, or 20,000
     * to 29,999 ms in inner test mode.
     */
    private static final long initDelay = new Random().nextInt(TestUtil.isInnerTestMode() ? 10000 : 180000) + 20000;
    /**
     * Same range as initDelay but drawn separately; used for the report after Wi-Fi connects.
     */
    private static final long wifiDelay = new Random().nextInt(!TestUtil.isInnerTestMode() ? 180000 : 10000) + 20000;
    private final PowerStateMonitor screenMonitor;
    private final PowerStateMonitor.PowerStateListener screenListener;
    /**
     * Defaults to true and stays true when screen monitoring is disabled, so uploads are then
     * never gated by screen state.
     */
    private boolean screenOn = true;
    /**
     * Serializes the check, remove and put steps on delayedReports in postDelayReport and
     * cancelDelay.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final ReportRunner backgroundReporter;
    private final ReportRunner initReporter;
    private final ReportRunner netAvailableReporter;

    static String getTag() {
        return logTag;
    }

    ReportScheduler() {
        // The scheduler thread is ensured first so that every later post and remove call targets
        // an existing thread.
        ThreadScheduler.getInstance().ensureThread("VCodeScheduler", 3, null);
        this.backgroundReporter = new ReportRunner("backgroundReporter");
        this.initReporter = new ReportRunner("initReporter");
        this.netAvailableReporter = new ReportRunner("netAvailableRepoter");

        if (TrackerConfigImpl.getInstance().isScreenEnabled()) {
            screenMonitor = new PowerStateMonitor();
            screenOn = screenMonitor.screenOn;
            screenMonitor.addListener(screenListener = new PowerStateMonitor.PowerStateListener() {
                @Override
                public void onScreenChanged(boolean isOn) {
                    screenOn = isOn;
                }

                @Override
                public void onBatteryLevelChanged(int batteryLevel) {
                }

                @Override
                public void onChargingChanged(boolean isCharging) {
                }
            });
        } else {
            screenMonitor = null;
            screenListener = null;
        }

        NetworkCallbacks.register(this);
    }

    @Override
    public void startDelay(String moduleId, String eventId, boolean force) {
        postDelayReport(moduleId, eventId, force);
    }

    /**
     * 启动延时任务
     */
    private void postDelayReport(String moduleId, String eventId, boolean force) {
        StringBuilder sb = new StringBuilder();
        try {
            lock.lock();
            // With a timer already pending, force=false keeps it unchanged, while force=true
            // removes it from both the thread and the map before a new one is built.
            if (delayedReports.containsKey(moduleId)) {
                if (!force) {
                    return;
                }
                sb.append("remove last delay runnable:").append(moduleId).append("; ");
                ThreadScheduler.getInstance().removeRunnable("VCodeScheduler", delayedReports.get(moduleId));
                delayedReports.remove(moduleId);
            }

            ModuleConfig moduleConfig = ModuleConfigManager.getInstance().getModuleConfig(moduleId);
            // With no module config, or with isConfigUpdated() true, no timer is posted; in the
            // force case the previous timer has already been removed by then.
            if (moduleConfig == null || moduleConfig.isConfigUpdated()) {
                DebugLog.logInfo(logTag, "module forbid or config empty " + moduleId);
                return;
            }

            sb.append("startDelay: ").append(moduleId).append("; ");
            DelayRunnable runnable = new DelayRunnable(moduleId);
            long delayTime = 0;
            // The delay is a random 0 to 599,999 ms when the event config has randomDelay above 0,
            // plus the module's delayMinutes; for example 5 minutes plus 120,000 ms gives 420,000
            // ms. Inner test mode replaces all of it with a flat 10,000 ms; 60L keeps the
            // arithmetic in long.
            if (eventId != null) {
                ModuleConfig.EventConfig eventConfig = moduleConfig.getEvent(eventId);
                if (eventConfig != null && eventConfig.getRandomDelay() > 0) {
                    delayTime = new Random().nextInt(10 * 60 * 1000);
                }
            }
            if (TestUtil.isInnerTestMode()) {
                delayTime = 10000;
            } else {
                delayTime += moduleConfig.getModule().getDelayMinutes() * 60L * 1000;
            }

            sb.append(" report delay time = ").append(delayTime).append("; ");
            DebugLog.logDebug(logTag, sb.toString());
            // The map entry is put in before posting, so DelayRunnable.run can find and remove its
            // own entry when it fires.
            delayedReports.put(moduleId, runnable);
            ThreadScheduler.getInstance().postDelayedRunnable("VCodeScheduler", runnable, delayTime);
        } catch (Exception e) {
            LogUtil.e(logTag, "startDelay is error", e);
        } finally {
            lock.unlock();
        }
    }

    public void stopBackgroundReport() {
        ThreadScheduler.getInstance().removeRunnable("VCodeScheduler", backgroundReporter);
    }

    public void startBackgroundReport() {
        // Re-posting without removing first can queue a second background run if resume is called
        // twice.
        ThreadScheduler.getInstance().postDelayedRunnable("VCodeScheduler", backgroundReporter, 30 * 1000);
    }

    /**
     * 取消延时任务
     */
    @Override
    public void cancelDelay(String moduleId) {
        try {
            lock.lock();
            if (delayedReports.containsKey(moduleId)) {
                ThreadScheduler.getInstance().removeRunnable("VCodeScheduler", delayedReports.get(moduleId));
                delayedReports.remove(moduleId);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 调度上报任务
     */
    @Override
    public void scheduleReportJob() {
        // The startup report fires after the per-process random initDelay.
        ThreadScheduler.getInstance().postDelayedRunnable("VCodeScheduler", initReporter, initDelay);
    }

    /**
     * 注销调度器，在不需要的时候
     * Shutdown the scheduler due to no use anymore or specific modes such as power savings etc.
     */
    @Override
    public void unregister() {
        // cancelAll clears work posted on the scheduler thread; detaching the screen and network
        // listeners keeps an old scheduler from acting after it is replaced.
        cancelAll();
        if (screenMonitor != null && screenListener != null) {
            screenMonitor.removeListener(screenListener);
        }
        NetworkCallbacks.unregister(this);
    }

    public void cancelAll() {
        // Uses the same 3 and null values that the constructor passed to ensureThread.
        ThreadScheduler.getInstance().removeMessagesByToken("VCodeScheduler", 3, null);
    }

    @Override
    public void onNetworkChanged(Bundle bundle) {
        int type = bundle.getInt("network_type");
        // Per the comment below, type 1 is Wi-Fi. Removing the previous reporter first means
        // several quick changes lead to one report, wifiDelay after the last change.
        if (type == 1) {
            // WIFI在线时，延时触发
            ThreadScheduler.getInstance().removeRunnable("VCodeScheduler", netAvailableReporter);
            ThreadScheduler.getInstance().postDelayedRunnable("VCodeScheduler", netAvailableReporter, wifiDelay);
            LogUtil.i(logTag, "on connectivity changed to wifi. " + wifiDelay + " millisecond later will report");
        }
    }

    public boolean isScreenOnState() {
        return screenOn;
    }

    private static class DelayRunnable implements Runnable {
        private final String moduleId;

        private DelayRunnable(String moduleId) {
            this.moduleId = moduleId;
        }

        @Override
        public void run() {
            LogUtil.d(getTag(), "DelayRunnable running");
            ((ConcurrentHashMap<String, DelayRunnable>) delayedReports).remove(moduleId, this);
            // Screen and EIP state are checked when the timer fires, not when it is posted; a
            // blocked upload is not rescheduled here.
            if (CoreManager.getInstance().isScreenOn() && CoreManager.getInstance().isReportAllowed()) {
                UninstalledModuleCleaner.getInstance().upload(moduleId);
            } else {
                LogUtil.i(getTag(), "sigle report break by power saving or eip");
            }
        }
    }

    private static class ReportRunner implements Runnable {
        private final String reporterName;

        private ReportRunner(String reporterName) {
            this.reporterName = reporterName;
        }

        @Override
        public void run() {
            LogUtil.d(getTag(), "ReportRunner start " + reporterName);
            // Only the tracking map is cleared; runnables already posted on the thread are not
            // removed by this call.
            delayedReports.clear();
            final List<String> moduleIds = AppInfo.getModuleIds();
            if (moduleIds == null) {
                return;
            }

            ReportTaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Each installed module uploaded is removed from this list, so the second loop
                    // only visits modules absent from the installed list.
                    List<String> unInstallModuleIds = AppInfo.getUninstallModuleIds();
                    for (String moduleId : moduleIds) {
                        ModuleConfig moduleConfig = ModuleConfigManager.getInstance().getModuleConfig(moduleId);
                        if (TextUtils.isEmpty(moduleId) || moduleConfig == null || moduleConfig.isConfigUpdated()) {
                            continue;
                        }
                        LogUtil.d(getTag(), "schedule " + moduleId + " task！");
                        UninstalledModuleCleaner.getInstance().upload(moduleId);
                        if (unInstallModuleIds != null && unInstallModuleIds.size() > 0) {
                            unInstallModuleIds.remove(moduleId);
                        }
                    }


                    if (unInstallModuleIds != null && unInstallModuleIds.size() > 0) {
                        for (String unInstallModuleId : unInstallModuleIds) {
                            // An uninstalled module is skipped unless its module info can be
                            // fetched or loaded, and also skipped when its config is missing or
                            // marked updated.
                            if (AppInfo.getOrLoadModuleInfo(unInstallModuleId) == null) {
                                continue;
                            }
                            ModuleConfig moduleConfig = ModuleConfigManager.getInstance().getModuleConfig(unInstallModuleId);
                            if (TextUtils.isEmpty(unInstallModuleId) || moduleConfig == null || moduleConfig.isConfigUpdated()) {
                                continue;
                            }
                            LogUtil.d(getTag(), "schedule uninstall " + unInstallModuleId + " task！");
                            UninstalledModuleCleaner.getInstance().upload(unInstallModuleId);
                        }
                    }
                }
            });
        }
    }
}
