/*
 * Receives a JobStatus at each lifecycle point: scheduled, stopped, failed with its Throwable,
 * finished and cancelled.
 */
package com.vivo.vcodeimpl.job;

public interface OnJobExecuteListener {
    void onJobScheduled(JobStatus jobStatus);

    void onJobStopped(JobStatus jobStatus);

    void onJobError(JobStatus jobStatus, Throwable t);

    void onJobFinished(JobStatus jobStatus);

    void onJobCancelled(JobStatus jobStatus);
}
