/*
 * Carries the end of a job run onto the "ScheduleHandler" thread. postReschedule packs the job id
 * and the reschedule flag into a message. The handler registered in the constructor then looks the
 * job up in SmartScheduler, reports the finish to the bound service, marks the job completed and
 * unbinds it. bind and unbind attach or clear the service and parameters a JobStatus needs to
 * report its finish.
 */
package com.vivo.vcodeimpl.job;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vivo.vcodeimpl.core.ThreadScheduler;

public class JobEventRecorder {
    public JobEventRecorder() {
        ThreadScheduler.getInstance().ensureThread("ScheduleHandler", 2,
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Every message counts as handled because true is returned, but only what
                        // 106 is acted on. A missing id reads as -1 and a missing flag as false.
                        if (msg.what == 106) {
                            Bundle bundle = msg.getData();
                            int jobId = bundle.getInt("job_id", -1);
                            boolean eligible = bundle.getBoolean("rescheduler", false);
                            handleRescheduleMessage(jobId, eligible);
                        }
                        return true;
                    }
                });
    }

    /**
     * 绑定job的调度服务和jobParameters
     */
    void bindJobStatus(JobStatus job, JobServiceCallback scheduleService, Object jobParameters) {
        job.setScheduleService(scheduleService);
        job.setJobParameters(jobParameters);
    }

    void unbindJobStatus(JobStatus job) {
        job.setScheduleService(null);
        job.setJobParameters(null);
    }

    /**
     * 执行job完成了
     */
    void postReschedule(int jobId, boolean enableRescheduler) {
        Message msg = ThreadScheduler.getInstance().obtainMessageWhat("ScheduleHandler", 106);
        // With no message obtained, the report is dropped without retry.
        if (msg == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("job_id", jobId);
        bundle.putBoolean("rescheduler", enableRescheduler);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    private void handleRescheduleMessage(int jobId, boolean enableRescheduler) {
        JobStatus jobStatus = SmartScheduler.getInstance().getJobStatus(jobId);
        if (jobStatus != null) {
            jobStatus.notifyJobFinished(enableRescheduler);
            SmartScheduler.getInstance().notifyJobCompleted(jobStatus);
            // Unbinding comes last because notifyJobFinished still needs the service and
            // parameters that it clears.
            unbindJobStatus(jobStatus);
        }
    }
}
