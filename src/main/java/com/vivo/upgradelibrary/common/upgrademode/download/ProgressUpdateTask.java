/*
 * Runnable passing progress to the task's progress listener; unlike DownloadTaskProgressTask it
 * passes false for the retry flag.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

final class ProgressUpdateTask implements Runnable {
    final BaseDownloadTask task;
    final float progress;

    ProgressUpdateTask(BaseDownloadTask task, float progress) {
        this.task = task;
        this.progress = progress;
    }

    @Override
    public final void run() {
        if (task.progressListener != null) {
            task.progressListener.onProgressUpdate(progress, false);
        }
    }
}
