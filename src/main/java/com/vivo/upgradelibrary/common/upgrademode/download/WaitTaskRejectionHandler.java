/*
 * Rejection handler for a ThreadPoolExecutor. When the pool refuses a task, it only writes a log
 * line, so the task is dropped instead of the default policy throwing RejectedExecutionException.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

final class WaitTaskRejectionHandler implements RejectedExecutionHandler{
    final SupportWaitTask supportWaitTask;

    WaitTaskRejectionHandler(SupportWaitTask supportWaitTask){
        this.supportWaitTask = supportWaitTask;
    }

    @Override
    public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
    	UpgradeLogger.info("DownloadSupportWaitTask", "conditioning , cancel ");
    }
}
