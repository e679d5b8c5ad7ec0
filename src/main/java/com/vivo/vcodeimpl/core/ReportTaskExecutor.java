package com.vivo.vcodeimpl.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One thread on which all reporting work runs in order: reads of stored events and uploads.
 */
public final class ReportTaskExecutor {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "VCodeReport"));

    private ReportTaskExecutor() {
    }

    private static class Holder {
        private static final ReportTaskExecutor INSTANCE = new ReportTaskExecutor();
    }

    public static ReportTaskExecutor getInstance() {
        return Holder.INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
