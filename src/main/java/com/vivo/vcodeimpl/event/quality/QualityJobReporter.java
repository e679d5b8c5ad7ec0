/*
 * A quality-report strategy that runs the report as a SmartScheduler job. start and startForDay
 * both call scheduleReport. scheduleReport builds the job once, with network, battery and
 * hour-window constraints, then schedules it unless a run is still pending. stop removes the job
 * but keeps the object, so a later schedule reuses it. Nothing is scheduled while ConfigChecker
 * disallows reporting.
 */
package com.vivo.vcodeimpl.event.quality;

import android.os.Build;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.core.ChargingReportCallback;
import com.vivo.vcodeimpl.job.Job;
import com.vivo.vcodeimpl.job.SmartScheduler;
import com.vivo.vcodeimpl.job.TimeUtils;

import java.util.Locale;

public class QualityJobReporter implements QualityEventManager.QualityStrategy {

    private static final String TAG = RuleUtil.genTag(QualityJobReporter.class);
    private Job reportJob;

    @Override
    public void start() {
        scheduleReport("init");
    }

    @Override
    public void startForDay(String today) {
        scheduleReport("onAnotherDay");
    }

    @Override
    public void stop() {
        // Does nothing before the first job is built, because reportJob is still null.
        if (null != reportJob) {
            SmartScheduler.getInstance().removeJob(reportJob.getJobId(), true);
        }
    }

    /**
     * Synchronized so that overlapping start and day-change calls cannot build two jobs.
     */
    private synchronized void scheduleReport(String reason) {
        if(!ConfigChecker.isReportAllowed()){
            return;
        }
        if (null == reportJob) {
            // The callback keeps the reason from the first build; later reasons appear only in
            // logs.
            ChargingReportCallback callback = new ChargingReportCallback(reason);
            Job.Builder builder = new Job.Builder(callback);
            builder.setJobName("QualityReportJob");
            builder.setNetworkType(0);
            // The battery-not-low requirement is set only from Android O up.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                builder.setRequireBatteryNotLow(true);
            }
            builder.setSensitive(false);
            builder.setCallbackPolicy(Job.CallbackPolicy.BuiltInAsyncThread);
            if(TestUtil.isInnerTestMode()){
                // Inner test mode uses the current hour as the window. For example, at 14:xx the
                // window is 14 to 15, so the job can run soon.
                int hourOfDay = TimeUtils.getHourOfDay(System.currentTimeMillis());
                LogUtil.d(TAG, String.format(Locale.CHINA, "QualityPowerManager setDuration from %d to %d ", hourOfDay, hourOfDay+1));
                builder.setHourWindow(hourOfDay, hourOfDay+1, true);
            }else {
                // AIE 主进程与其它进程使用不同的时间窗口
                if(SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext())) {
                    builder.setHourWindow(1, 6, true);
                }else{
                    builder.setHourWindow(0, 5, true);
                }
            }
            reportJob = builder.build();
        } else {
            // An existing job is scheduled again only when no run of it is pending.
            if (SmartScheduler.getInstance().hasPendingJob(reportJob.getJobId())) {
                LogUtil.i(TAG, "tryReport has run, skip by " + reason);
                return;
            }
        }
        SmartScheduler.getInstance().scheduleJob(reportJob);
        LogUtil.d(TAG, "add QualityReportJob ");
    }
}
