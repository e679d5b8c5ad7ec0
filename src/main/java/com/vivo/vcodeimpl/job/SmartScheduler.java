package com.vivo.vcodeimpl.job;

import android.app.job.JobInfo;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's jobs: schedules them with the system JobScheduler, and when VCodeJobService is
 * started for one, runs its callback by the job's callback policy and tells the service when the
 * job is done.
 */
public final class SmartScheduler {
    private static final String TAG = "SmartScheduler";

    /** Work of a job, run when the system starts it. */
    public interface JobCallback {
        void onStart(android.content.Context context, Job job);
    }

    private final Map<Integer, JobStatus> jobs = new ConcurrentHashMap<>();
    private JobSchedulerManager manager;
    private JobEventRecorder recorder;
    private OnJobExecuteListener listener;

    private SmartScheduler() {
    }

    private static class Holder {
        private static final SmartScheduler INSTANCE = new SmartScheduler();
    }

    public static SmartScheduler getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void init() {
        if (manager == null) {
            manager = new JobSchedulerManager(TrackerConfigImpl.getInstance().getContext());
            recorder = new JobEventRecorder();
        }
    }

    public void setOnJobExecuteListener(OnJobExecuteListener listener) {
        this.listener = listener;
    }

    public synchronized boolean scheduleJob(Job job) {
        init();
        JobStatus status = new JobStatus(job);
        jobs.put(job.getJobId(), status);
        boolean ok = manager.scheduleJob(status);
        if (ok && listener != null) {
            listener.onJobScheduled(status);
        }
        return ok;
    }

    public synchronized void removeJob(int jobId, boolean cancel) {
        JobStatus status = jobs.remove(jobId);
        if (cancel && manager != null) {
            manager.cancelJob(jobId);
        }
        if (status != null && listener != null) {
            listener.onJobCancelled(status);
        }
    }

    public boolean hasPendingJob(int jobId) {
        return jobs.containsKey(jobId) && manager != null && manager.getPendingJob(jobId) != null;
    }

    public JobStatus getJobStatus(int jobId) {
        return jobs.get(jobId);
    }

    /**
     * Called by the job service. A job not known in memory (the process was restarted) is rebuilt
     * from its JobInfo; without a callback it has nothing to run. True while the job still runs
     * asynchronously and will be finished later.
     */
    public boolean handleJobStart(int jobId, JobServiceCallback service, Object jobParameters) {
        init();
        JobStatus status = jobs.get(jobId);
        if (status == null) {
            JobInfo info = manager.getPendingJob(jobId);
            if (info == null) {
                LogUtil.w(TAG, "unknown job " + jobId);
                return false;
            }
            status = new JobStatus(new Job(info));
            jobs.put(jobId, status);
        }
        recorder.bindJobStatus(status, service, jobParameters);
        status.markStarted();
        boolean async;
        try {
            async = manager.dispatchOnJobScheduled(status);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "job failed " + jobId, e);
            if (!status.getJob().isPeriodic()) {
                jobs.remove(jobId);
            }
            recorder.unbindJobStatus(status);
            return false;
        }
        if (!async) {
            status.markFinished();
            notifyJobCompleted(status);
            recorder.unbindJobStatus(status);
        }
        return async;
    }

    public boolean handleJobStop(int jobId) {
        JobStatus status = jobs.get(jobId);
        if (status != null && manager != null) {
            manager.stopJob(status);
            if (listener != null) {
                listener.onJobStopped(status);
            }
        }
        return false;
    }

    /** Ends a job that ran asynchronously; the service hears of it on the schedule thread. */
    public void finishJob(int jobId) {
        JobStatus status = jobs.get(jobId);
        if (status == null || recorder == null) {
            return;
        }
        status.markFinished();
        recorder.postReschedule(jobId, status.rescheduleEligible);
    }

    /** A one-shot job is forgotten once done; a periodic one stays for its next run. */
    public void notifyJobCompleted(JobStatus status) {
        LogUtil.d(TAG, "job completed " + status.getJobId() + " in " + status.getRunDuration() + " ms");
        if (!status.getJob().isPeriodic()) {
            jobs.remove(status.getJobId());
        }
        if (listener != null) {
            listener.onJobFinished(status);
        }
    }

    public void notifyJobFailed(JobStatus status, Throwable t) {
        status.markError();
        if (listener != null) {
            listener.onJobError(status, t);
        }
    }

    public synchronized void destroy() {
        if (manager != null) {
            manager.cancelAllJobs();
        }
        jobs.clear();
    }
}
