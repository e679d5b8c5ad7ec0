/*
 * Runnable that reports a download failure only after consulting the shared DownloadManager.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.UpgradeInitState;

final class DownloadFailedCheckTask implements Runnable {
    final BaseDownloadTask task;
    final DownloadState state;

    DownloadFailedCheckTask(BaseDownloadTask task, DownloadState state) {
        this.task = task;
        this.state = state;
    }

    @Override
    public final void run() {
        // All three checks must pass: some task is registered, none is transferring, and this
        // task's paused flag (read by isWaitingWifi) is clear. Otherwise the state and the
        // listener are left untouched and only a log line is written.
        if (DownloadManager.getInstance().hasTasks()
                && !DownloadManager.getInstance().hasDownloadingTask()
                && !DownloadManager.getInstance().isWaitingWifi(task.taskId)) {
            UpgradeInitState.getInstance().setState(task.taskId, 60);
            if (task.downloadListener != null) {
                task.downloadListener.onDownloadFailed(state);
            }
        } else {
            UpgradeLogger.info("BaseDownload", "not has download task or has downloading task,don't callback");
        }
    }
}
