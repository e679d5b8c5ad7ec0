/*
 * Runnable that reports a cancelled download: it first stores state 60 for the task id in
 * UpgradeInitState, then calls onDownloadCancel on the task's listener if one is set.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.UpgradeInitState;

final class DownloadCancelTask implements Runnable{
	final BaseDownloadTask task;
	
	DownloadCancelTask(BaseDownloadTask task){
		this.task = task;
	}
    
    @Override
    public final void run(){
    	UpgradeLogger.info("BaseDownload", "callback download cancel");
    	UpgradeInitState.getInstance().setState(task.taskId, 60);
    	if(task.downloadListener != null){
    		task.downloadListener.onDownloadCancel();
    	}
    }
}
