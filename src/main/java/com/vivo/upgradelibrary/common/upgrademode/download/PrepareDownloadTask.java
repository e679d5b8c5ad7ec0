/*
 * Runnable that tells the download listener the starting progress, as the fraction already present
 * in the temp file; with no listener it does nothing.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

import java.io.File;

final class PrepareDownloadTask implements Runnable{
    final BaseDownloadTask task;

    PrepareDownloadTask(BaseDownloadTask task){
        this.task = task;
    }

    @Override
    public final void run() {
        if (task.downloadListener == null){
        	return;
        }        
        float beginProgress = 0;
        File tempFile = task.tempFile;
        if(tempFile != null){
       	 	// For example, 25 of 100 bytes gives 0.25; a totalSize of 0 gives Infinity, or NaN
       	 	// when the file is also empty.
       	 	beginProgress = ((float)tempFile.length() / (float)task.totalSize);
        }
        task.downloadListener.prepareDownload(beginProgress);
    }
}
