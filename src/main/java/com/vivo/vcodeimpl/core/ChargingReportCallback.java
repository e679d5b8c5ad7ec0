package com.vivo.vcodeimpl.core;

import android.content.Context;

import com.vivo.vcodeimpl.event.quality.QualityEventManager;
import com.vivo.vcodeimpl.job.Job;
import com.vivo.vcodeimpl.job.SmartScheduler;

/**
 * Work of the daily quality report job: reports the quality and discard counts of earlier days.
 */
public class ChargingReportCallback implements SmartScheduler.JobCallback {
    private final String reason;

    public ChargingReportCallback(String reason) {
        this.reason = reason;
    }

    @Override
    public void onStart(Context context, Job job) {
        QualityEventManager.getInstance().onQualityEvent(reason);
    }
}
