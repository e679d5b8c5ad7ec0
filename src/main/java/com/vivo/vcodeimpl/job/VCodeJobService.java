/*
 * Receives the system's start and stop calls and forwards them by job id to SmartScheduler,
 * passing itself and the JobParameters. The finish can then be reported later through
 * notifyJobFinished, which calls jobFinished with the stored parameters.
 */
package com.vivo.vcodeimpl.job;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * JobScheduler所使用的Service，Job的开始和停止交给SmartScheduler处理
 */

public class VCodeJobService extends JobService implements JobServiceCallback {
    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning false before the tracker has a context tells the system that this job has no
        // work pending.
        if (TrackerConfigImpl.getInstance() == null || TrackerConfigImpl.getInstance().getContext() == null) {
            return false;
        }
        int jobId = params.getJobId();
        return SmartScheduler.getInstance().handleJobStart(jobId, this, params);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        int jobId = params.getJobId();
        return SmartScheduler.getInstance().handleJobStop(jobId);
    }

    @Override
    public boolean notifyJobFinished(JobStatus jobStatus, boolean needsToReschedule) {
        LogUtil.i("VCodeJobService", "notifyJobFinished:" + jobStatus.getJobId());
        Job job = jobStatus.getJob();
        Object jobParams = jobStatus.getJobParameters();
        // Only platform JobParameters can be passed to jobFinished. Anything else returns false
        // without reporting.
        if (!(jobParams instanceof JobParameters)) {
            return false;
        }

        JobParameters jobParameters = (JobParameters) jobParams;
        if (jobParameters != null) {
            jobFinished(jobParameters, needsToReschedule);
            return true;
        } else {
            LogUtil.w("VCodeJobService", hashCode() + ", jobParameters is not found when notifyJobFinished:" + job.getJobId());
        }
        return false;
    }

}
