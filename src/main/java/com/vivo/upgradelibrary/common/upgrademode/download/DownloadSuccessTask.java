/*
 * Runnable that finalises a successful download: it stores state 60, removes the task from
 * DownloadManager, then hands the file path to the listener if there is one.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

import com.vivo.upgradelibrary.common.modulebridge.UpgradeInitState;

final class DownloadSuccessTask implements Runnable{
	final BaseDownloadTask task;
	
	final String path;
	
	DownloadSuccessTask(BaseDownloadTask task, String path){
		this.task = task;
		this.path = path;
	}

    @Override
    public final void run(){
    	UpgradeInitState.getInstance().setState(task.taskId, 60);  	
    	DownloadManager.getInstance().removeTask(task.taskId);
        if(task.downloadListener == null) return;
        task.downloadListener.onDownloadSuccess(path);
    }
}
