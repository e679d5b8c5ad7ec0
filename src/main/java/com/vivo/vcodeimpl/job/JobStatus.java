/*
 * Tracks a Job through a run. The status starts at Pending and is moved by the mark methods, with
 * elapsed-realtime stamps for start, stop and finish. It also holds the service and parameters
 * bound for the run. notifyJobFinished hands the finish to that service only while it is still
 * reachable, because the service is held weakly.
 */
package com.vivo.vcodeimpl.job;

import android.os.SystemClock;

import com.vivo.vcodecommon.ProcessUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * job状态
 */

public class JobStatus {
    private final Job job;
    private JobStatusInfo status;

    private long startTime;
    private long stopTime;
    private long finishTime;

    private WeakReference<JobServiceCallback> scheduleServiceRef;
    private Object jobParameters;

    private String threadName;
    private String processName;
    /**
     * Set at construction for periodic jobs with a positive initial delay, e.g. a daily job from
     * setHourWindow whose delay is above zero.
     */
    public boolean rescheduleEligible = false;

    public enum JobStatusInfo {
        Pending,
        Started,
        Stopped,
        Finished,
        Error,
    }

    public JobStatus(Job job) {
        this.job = job;
        this.status = JobStatusInfo.Pending;
        if (this.job.isPeriodic() && this.job.getInitialDelayMillis() > 0) {
            rescheduleEligible = true;
        }
    }

    public int getJobId() {
        return job.getJobId();
    }

    public Job getJob() {
        return job;
    }

    /**
     * 记录执行回调时所在的线程和进程
     */
    void recordThreadInfo() {
        threadName = Thread.currentThread().getName();
        processName = ProcessUtil.myProcessName();
    }

    public void markStarted() {
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so the
        // durations stay valid across both.
        this.startTime = SystemClock.elapsedRealtime();
        this.status = JobStatusInfo.Started;
    }

    public void markStopped() {
        this.stopTime = SystemClock.elapsedRealtime();
        this.status = JobStatusInfo.Stopped;
    }

    public void markError() {
        this.status = JobStatusInfo.Error;
        this.stopTime = SystemClock.elapsedRealtime();
    }

    public long markFinished() {
        finishTime = SystemClock.elapsedRealtime();
        this.status = JobStatusInfo.Finished;
        return getRunDuration();
    }

    /**
     * Only Finished and Stopped yield a duration; Pending, Started and Error give 0. Example: a
     * start at 1000 and a finish at 4500 give 3500 ms. Without markStarted, the duration is
     * measured from 0.
     */
    public long getRunDuration() {
        long duration = 0;
        switch (status) {
            case Finished:
                duration = finishTime - startTime;
                break;
            case Stopped:
                duration = stopTime - startTime;
                break;
        }

        return duration;
    }

    public void setScheduleService(JobServiceCallback scheduleService) {
        LogUtil.d("JobStatus", String.format(Locale.CHINA, "job#%d-%d, setScheduleService: %s",
                getJobId(), hashCode(), scheduleService));
        // A null argument clears the old reference rather than replacing it.
        if (scheduleService != null) {
            scheduleServiceRef = new WeakReference<>(scheduleService);
        } else {
            if (scheduleServiceRef != null) {
                scheduleServiceRef.clear();
            }
        }
    }

    public JobServiceCallback getScheduleService() {
        if (scheduleServiceRef != null) {
            return scheduleServiceRef.get();
        }

        return null;
    }

    public void notifyJobFinished(boolean needsToReschedule) {
        JobServiceCallback jobService = getScheduleService();
        LogUtil.d("JobStatus", String.format(Locale.CHINA, "notifyJobFinished: job#%d - %d, jobService=%s, needsToReschedule=%b",
                job.getJobId(), job.hashCode(), jobService, needsToReschedule));
        // Nothing is reported when no service was bound or when it has been collected.
        if (jobService != null) {
            jobService.notifyJobFinished(this, needsToReschedule);
        }
    }

    void setJobParameters(Object jobParameters) {
        this.jobParameters = jobParameters;
    }

    Object getJobParameters() {
        return this.jobParameters;
    }
}
