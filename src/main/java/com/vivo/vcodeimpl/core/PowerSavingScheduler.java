package com.vivo.vcodeimpl.core;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.job.Job;
import com.vivo.vcodeimpl.job.SmartScheduler;

/**
 * Power-saving uploads: no timers of its own. Stored events of all modules are uploaded by one
 * job that JobScheduler runs through VCodeJobService, when the network is up; while the battery
 * is low and not charging, reading and uploading are skipped.
 */
class PowerSavingScheduler implements Schedulable {
    private static final String TAG = RuleUtil.genTag(PowerSavingScheduler.class);
    /** Battery percent below which work waits for the charger. */
    private static final int LOW_BATTERY = 15;
    /** Delay of the upload job after an event asks for it. */
    static final long REPORT_DELAY_MILLIS = 5 * 60 * 1000L;

    private final PowerStateMonitor monitor = new PowerStateMonitor();
    private Job reportJob;

    @Override
    public void startDelay(String moduleId, String eventId, boolean force) {
        scheduleReportJob();
    }

    @Override
    public void cancelDelay(String moduleId) {
    }

    @Override
    public synchronized void scheduleReportJob() {
        if (reportJob != null && SmartScheduler.getInstance().hasPendingJob(reportJob.getJobId())) {
            return;
        }
        if (reportJob == null) {
            reportJob = new Job.Builder(new ReportJobCallback())
                    .setJobName("VCodeReportJob")
                    .setNetworkType(1)
                    .setSensitive(false)
                    .setCallbackPolicy(Job.CallbackPolicy.BuiltInAsyncThread)
                    .setIntervalMillis(REPORT_DELAY_MILLIS)
                    .build();
        }
        SmartScheduler.getInstance().scheduleJob(reportJob);
        LogUtil.d(TAG, "report job scheduled " + reportJob.getJobId());
    }

    @Override
    public synchronized void unregister() {
        if (reportJob != null) {
            SmartScheduler.getInstance().removeJob(reportJob.getJobId(), true);
        }
    }

    boolean shouldSkipReport() {
        return !monitor.charging && monitor.batteryLevel < LOW_BATTERY;
    }

    /** Uploads the stored events of every module. */
    static class ReportJobCallback implements SmartScheduler.JobCallback {
        @Override
        public void onStart(android.content.Context context, Job job) {
            LogUtil.d(TAG, "report job runs");
            if (CoreManager.getInstance().isPowerSavingActive()) {
                LogUtil.i(TAG, "report job skipped by low battery");
                return;
            }
            CoreManager.getInstance().scheduleAllTasks();
        }
    }
}
