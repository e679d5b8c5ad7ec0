/*
 * Base for job back ends. Subclasses schedule, cancel, stop and track jobs, while this class holds
 * the context and turns a fired job into a call of its JobCallback according to the job's
 * CallbackPolicy. The constructor runs initialize() and then restorePersistedJobs().
 * dispatchOnJobScheduled tells its caller whether the job is still running, and invokeCallback
 * reports failures to SmartScheduler before rethrowing them.
 */
package com.vivo.vcodeimpl.job;

import android.content.Context;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.ReportTaskExecutor;

import java.util.Locale;

/**
 * Job的管理类，具体的job操作交由子类去处理
 */

public abstract class JobManager {
    private final Context context;

    /**
     * 初始化环境 并恢复持久化的job
     */
    JobManager(Context context) {
        this.context = context;
        initialize();
        restorePersistedJobs();
    }

    public final Context getContext() {
        return context;
    }

    /**
     * 启动Job
     */
    abstract boolean scheduleJob(JobStatus job);

    /**
     * 取消Job
     */
    abstract boolean cancelJob(int jobId);

    /**
     * 停止正在运行的job
     */
    abstract boolean stopJob(JobStatus jobStatus);

    /**
     * Job执行状态判断
     */
    abstract boolean isJobRunning(JobStatus job);

    abstract void cancelAllJobs();

    abstract void initialize();

    /**
     * 恢复持久化的Job
     */
    abstract void restorePersistedJobs();

    /**
     * job执行的入口，如果设置了JobCallback在这里回调执行
     * @param jobStatus
     * @return true：job仍在异步执行 false: 不需要等待
     */
    protected boolean dispatchOnJobScheduled(JobStatus jobStatus) {
        Job job = jobStatus.getJob();
        if (job == null) {
            return false;
        }

        final Job.CallbackPolicy callbackPolicy = job.getCallbackPolicy();
        final SmartScheduler.JobCallback callback = job.getScheduledCallback();
        // Without a callback object the job counts as done, even when a callback class name is
        // set.
        if (callback == null) {
            return false;
        }

        boolean ret = false;
        // Returns true only for BuiltInAsyncThread and the two Custom policies, meaning the job is
        // still in progress. Sync and BuiltInAsyncProcess return false.
        switch (callbackPolicy) {
            case Sync:
                //同步执行  执行在入口线程
                invokeCallback(jobStatus, job, callback);
                break;
            case BuiltInAsyncThread:
                //异步执行  在后台线程回调，完成后finish
                LogUtil.d("JobManager", String.format(Locale.CHINA, "callOnJobScheduledByPolicy:job#%d, %s, BuiltInAsyncThread", job.getJobId(), job.getJobName()));
                ReportTaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("JobManager", String.format(Locale.CHINA, "callOnJobScheduledByPolicy:job#%d, %s, runInBackground", job.getJobId(), job.getJobName()));
                        invokeCallback(jobStatus, job, callback);
                        // This line is reached only if invokeCallback returned normally. When it
                        // throws, the failure was already reported through notifyJobFailed, and
                        // finishJob is not called here.
                        SmartScheduler.getInstance().finishJob(jobStatus.getJobId());
                    }
                });
                ret = true;
                break;
            case BuiltInAsyncProcess:
                //异步的job在执行前允许提前finish
                SmartScheduler.getInstance().finishJob(jobStatus.getJobId());
                ret = false;
                break;
            case CustomAsyncThread:
            case CustomAsyncProcess:
                //异步执行  开发者自己在callback里控制
                invokeCallback(jobStatus, job, callback);
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * Records the thread and process on the JobStatus, then calls onStart. Any Throwable is
     * logged, passed to notifyJobFailed and rethrown inside a RuntimeException, so the method
     * returns only false.
     */
    private boolean invokeCallback(final JobStatus jobStatus, final Job job, final SmartScheduler.JobCallback callback) {
        try {
            jobStatus.recordThreadInfo();
            callback.onStart(getContext(), job);
            LogUtil.d("JobManager", String.format("Call onJobScheduled: %s", job.getJobName()));
            return false;
        } catch (Throwable t) {
            LogUtil.e("JobManager", String.format(Locale.CHINA, "Error occurs when start job#%d", job.getJobId()), t);
            SmartScheduler.getInstance().notifyJobFailed(jobStatus, t);
            throw new RuntimeException(String.format("Error occurs when calling onJobScheduled(): #%d, %s", job.getJobId(), job.getJobName()), t);
        }
    }
}
