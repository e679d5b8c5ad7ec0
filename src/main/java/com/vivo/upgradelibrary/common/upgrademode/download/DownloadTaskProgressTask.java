/*
 * Runnable delivering a DownloadTask's progress; the retry-waiting flag is read when it runs, not
 * when it was posted.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

final class DownloadTaskProgressTask implements Runnable {
	final DownloadTask task;
	
	final float progress;
	
	DownloadTaskProgressTask(DownloadTask task, float progress) {
		this.task = task;
		this.progress = progress;
	}

	@Override
	public final void run() {
		if (task.progressListener != null) {
			task.progressListener.onProgressUpdate(progress, task.isRetryWaiting());
		}
	}
}
