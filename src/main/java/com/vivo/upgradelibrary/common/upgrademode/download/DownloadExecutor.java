package com.vivo.upgradelibrary.common.upgrademode.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the downloads one after the other on a background thread.
 */
final class DownloadExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "upgrade-download");
        thread.setDaemon(true);
        return thread;
    });

    private DownloadExecutor() {
    }

    static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
