package com.vivo.vcodeimpl.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * Runs jobs through the system JobScheduler, with VCodeJobService as the job service. What the
 * job needs that JobInfo has no field for travels in the extras ("smc_*" keys), so a job can be
 * rebuilt from its JobInfo.
 */
class JobSchedulerManager extends JobManager {
    private static final String TAG = "JobSchedulerManager";
    // Set in initialize(), which the JobManager constructor calls: no field initializer here.
    private JobScheduler jobScheduler;

    JobSchedulerManager(Context context) {
        super(context);
    }

    @Override
    void initialize() {
        jobScheduler = (JobScheduler) getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Override
    void restorePersistedJobs() {
        // Jobs are rebuilt from their JobInfo when they start (SmartScheduler.handleJobStart).
    }

    @Override
    boolean scheduleJob(JobStatus jobStatus) {
        Job job = jobStatus.getJob();
        PersistableBundle extras = job.getExtras() != null ? new PersistableBundle(job.getExtras()) : new PersistableBundle();
        extras.putString("smc_cb_class_name", job.getCallbackClassName());
        extras.putString("smc_job_name", job.getJobName());
        extras.putInt("smc_callback_policy", job.getCallbackPolicy().ordinal());
        extras.putLong("smc_initial_delay", job.getInitialDelayMillis());
        JobInfo.Builder builder = new JobInfo.Builder(job.getJobId(),
                new ComponentName(getContext(), VCodeJobService.class))
                .setRequiredNetworkType(job.getNetworkType())
                .setRequiresCharging(job.isRequireCharging())
                .setRequiresDeviceIdle(job.isRequireDeviceIdle())
                .setExtras(extras);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.setRequiresBatteryNotLow(job.isRequireBatteryNotLow());
            builder.setRequiresStorageNotLow(job.isRequireStorageNotLow());
        }
        if (job.isPeriodic()) {
            builder.setPeriodic(job.getIntervalMillis(), job.getFlexMillis());
        } else {
            builder.setMinimumLatency(job.getIntervalMillis());
        }
        int result = jobScheduler == null ? JobScheduler.RESULT_FAILURE : jobScheduler.schedule(builder.build());
        LogUtil.d(TAG, "schedule " + job + " result " + result);
        return result == JobScheduler.RESULT_SUCCESS;
    }

    @Override
    boolean cancelJob(int jobId) {
        if (jobScheduler == null) {
            return false;
        }
        jobScheduler.cancel(jobId);
        return true;
    }

    @Override
    boolean stopJob(JobStatus jobStatus) {
        jobStatus.markStopped();
        return true;
    }

    @Override
    boolean isJobRunning(JobStatus jobStatus) {
        return jobScheduler != null && jobScheduler.getPendingJob(jobStatus.getJobId()) != null;
    }

    @Override
    void cancelAllJobs() {
        if (jobScheduler == null) {
            return;
        }
        for (JobInfo info : jobScheduler.getAllPendingJobs()) {
            if (JobProcessChecker.isInJobIdRange(info.getId())) {
                jobScheduler.cancel(info.getId());
            }
        }
    }

    JobInfo getPendingJob(int jobId) {
        return jobScheduler == null ? null : jobScheduler.getPendingJob(jobId);
    }
}
