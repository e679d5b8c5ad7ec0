/*
 * Runnable that finalises a failed download: it updates the init state, drops the task from
 * DownloadManager, then notifies the task and its listener.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

import com.vivo.upgradelibrary.common.modulebridge.UpgradeInitState;

final class DownloadFailedTask implements Runnable{
    final BaseDownloadTask task;

    final DownloadState state;

    DownloadFailedTask(BaseDownloadTask task, DownloadState state){
        this.task = task;
        this.state = state;
    }

    @Override
    public final void run(){
    	// Code 22 is what setCodeCancelled writes, so such a state skips the update; a null state
    	// still gets 60.
    	if(state == null || state.getCode() != 22){
    		UpgradeInitState.getInstance().setState(task.taskId, 60);
    	}
    	DownloadManager.getInstance().removeTask(task.taskId);
    	task.notifyFailed(state);
        if(task.downloadListener == null) return;
        task.downloadListener.onDownloadFailed(state);
    }
}
