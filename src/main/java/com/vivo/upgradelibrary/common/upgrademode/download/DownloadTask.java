/*
 * Download task with network retry. A network failure is rerun at once up to five times, after
 * which a NetworkRetryHelper reports mobile or Wi-Fi reconnects that resume the task through
 * DownloadManager.continueTask. Retry state lives in atomic flags: continueTask acts only while
 * retryWaiting is true, addTask sets resumeOnWifi, and paused blocks resumption.
 * onDownloadFinished is the central switch on the result code.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

import android.content.Context;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.FileBridge;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.utils.DeviceUtils2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 普通下载任务
 */
public final class DownloadTask extends BaseDownloadTask implements NetworkRetryHelper.NetworkListener, Runnable {
	private static final String TAG = "DownloadTask";
	/**
	 * Counts immediate reruns after a code 2 failure; at 5 the helper takes over.
	 */
	private int retryCount;
	/**
	 * Counts mobile reconnect callbacks; the first three resume and the fourth reports code 25.
	 */
	private int mobileRetryCount = 0;
	/**
	 * Counts Wi-Fi resumes issued; at 30 the task gives up with code 24.
	 */
	private AtomicInteger wifiRetryCount = new AtomicInteger(0);
	private AtomicBoolean retryWaiting = new AtomicBoolean(false);
	private AtomicBoolean resumeOnWifi = new AtomicBoolean(false);
	private AtomicBoolean paused = new AtomicBoolean(false);

	@Override
    public final boolean start() {
		UpgradeLogger.info(TAG, "start download" + " " + this.downloadFile + " in thread " + android.os.Process.myTid());
        // Binding is turned off first, then bound only when the app store is not ready and storage
        // is available.
        if (appStoreBinder != null) {
        	appStoreBinder.setBindEnabled(false);
        	Context context = ModuleManager.getInstance().getContext();
        	boolean appStoreReady = DeviceUtils2.isAppStoreReady(context);
        	if (!appStoreReady) {
        		boolean fileAvailable = FileBridge.getInstance().isStorageAvailable();
        		if (fileAvailable) {
        			appStoreBinder.bind();
        		} else {
        			UpgradeLogger.info(TAG, "tryBindAppStore no ExternalStorage");
        		}
        	}
        }
        return super.start();
    }
	
	@Override
	public final void pause() {
		paused.set(true);
		super.pause();
	}
	public void setResumeOnWifi(boolean resumeOnWifi) {
		this.resumeOnWifi.set(resumeOnWifi);
	}

	public boolean isResumeOnWifi() {
		return resumeOnWifi.get();
	}

	public boolean isRetryWaiting() {
		return retryWaiting.get();
	}

	public boolean isPaused() {
		return paused.get();
	}

	@Override
    public final void onDownloadFinished(DownloadState state) {
		// Any result ends a pause; the retry helper is stopped for every code except 2, so it
		// keeps listening while network retries go on.
		paused.set(false);
		if(state.getCode() != 2){
			releaseRetry();
		}
		switch(state.getCode()){
		case 0:
			// A path ending in .patch reports the patch file FileBridge holds for this task id
			// instead; with no downloadFile no success is reported.
			if(downloadFile != null){
		    	 String apkPath = downloadFile.getAbsolutePath();
		    	 if (apkPath != null && apkPath.endsWith(".patch")) {
		    		 onDownloadSuccess(FileBridge.getInstance().getPatchFile(taskId));
		    	 } else{
		    		 onDownloadSuccess(apkPath);
		    	 }
		    }
			// Cleared only after the success call, so onDownloadSuccess can still see that the
			// download finished out of a retry wait.
			retryWaiting.set(false);
            break;

		default:
			retryWaiting.set(false);
			handleFailed(state);
			break;
			
		case 5:
			retryWaiting.set(false);
			handleCancelled(state);
			break;
			
		case 2:
			UpgradeLogger.info(TAG, "download network failed and retrytimes is " + retryCount);
			if (wifiRetryCount.get() >= 30) {
				retryWaiting.set(false);
				handleFailed(state);
				return;
			}
			
			// Failures 1 to 5 rerun run() on the current thread with retryCount 0 to 4. The sixth
			// finds retryCount at 5 and, if retries are enabled, starts the helper and waits.
			if (retryCount < 5) {
				retryWaiting.set(false);
				retryCount++;
				run();
			} else {
				if (retryEnabled) {
					if (retryEnabled) {
						if (retryHelper == null) {
							retryHelper = new NetworkRetryHelper(this);
						}
						Context context = ModuleManager.getInstance().getContext();
						retryHelper.start(context);
					}
					// This flag lets continueTask re-execute the task on a later reconnect.
					retryWaiting.set(true);
					handleRetryExhausted(state);
				} else {
					handleFailed(state);
				}
			}
 			break;
		}
	}
	
	@Override
	public final void reportProgress(float progress) {
		// Progress is posted to uiHandler, so listeners get it on that handler's thread.
		uiHandler.post(new DownloadTaskProgressTask(this, progress));
	}
	
	@Override
    protected final void onDownloadSuccess(String path) {
		// Read before super.onDownloadSuccess; the statistic gets "0" for a download finished out
		// of a retry wait and "1" otherwise.
		boolean isRetry = retryWaiting.get();
		ModuleManager.getInstance().getStatsReporter().report(reportKey, true, "", "", isRetry ? "0" : "1");
		super.onDownloadSuccess(path);
	}

	@Override
    public final void onDownloadPaused() {
		if (appStoreBinder != null) {
			appStoreBinder.unbind();
        }
    }

	@Override
    public final void onNetworkLost() {
    }
	
	private void releaseRetry(){
		if(retryHelper == null){
			return;
		}
    	Context context = ModuleManager.getInstance().getContext();
        retryHelper.stop(context);
    }

	@Override
	public void onMobileRetry() {
		UpgradeLogger.info(TAG, "connect mobile and mobile retry times：" + mobileRetryCount);
		if (!retryEnabled) {
			return;
		}

		// Counts 0, 1 and 2 resume the task, though continueTask still refuses if resumeOnWifi is
		// set. Count 3 reports code 25 at level 2, and later calls only increment the counter.
		if (mobileRetryCount < 3) {
			DownloadManager.getInstance().continueTask(taskId, false);
		}

		if (mobileRetryCount == 3) {
			notifyFailed(
					new DownloadState(25, 2, "Exception:" + exceptionInfo));
		}
		mobileRetryCount++;
	}

	@Override
	public void onWifiRetry() {
		UpgradeLogger.info(TAG, "connect wifi and wifi retry times：" + wifiRetryCount.get());
		if (!retryEnabled) {
			return;
		}
		// The counter is bumped after continueTask. On the 31st callback the helper is stopped,
		// and a paused task finishes with code 24, which falls into the default failure branch.
		int retryCount = wifiRetryCount.get();
		if (retryCount < 30) {
			UpgradeLogger.info(TAG, "continue download");
			DownloadManager.getInstance().continueTask(taskId, true);
			wifiRetryCount.set(retryCount + 1);
		} else {
			releaseRetry();
			if (DownloadManager.getInstance().isWaitingWifi(taskId)) {
				onDownloadFinished(
						new DownloadState(24, 2, "Exception:" + exceptionInfo));
			}
		}
	}
}
