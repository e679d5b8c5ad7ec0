package com.vivo.vcodeimpl.job;

/**
 * The service that ran a job, told when the job is done.
 */
public interface JobServiceCallback {
    boolean notifyJobFinished(JobStatus jobStatus, boolean needsToReschedule);
}
