package com.vivo.upgradelibrary.common.upgrademode.download;

import android.os.Handler;
import android.os.Looper;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.modulebridge.UpgradeInitState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP into "<file>.tmp", resuming a partial temp file with a Range
 * request, and renames it when complete. Results reach the listeners on the main thread.
 * Finish codes: 0 done, 2 network failure, 3 file error, 4 server error, 5 cancelled.
 */
public abstract class BaseDownloadTask implements DownloadListener, Runnable {
    private static final String TAG = "BaseDownload";
    private static final int BUFFER_SIZE = 8192;

    /** The package the download is for. */
    protected String taskId;
    protected String url;
    protected File downloadFile;
    protected File tempFile;
    protected long totalSize;
    protected String reportKey;
    protected String exceptionInfo = "";
    protected boolean retryEnabled = true;
    protected DownloadCallback downloadListener;
    protected ProgressListener progressListener;
    protected AppStoreBinder appStoreBinder;
    protected NetworkRetryHelper retryHelper;
    protected final Handler uiHandler = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;

    /**
     * What the owner of a download is told, on the main thread.
     */
    public interface DownloadCallback {
        void prepareDownload(float beginProgress);

        void onDownloadSuccess(String path);

        void onDownloadFailed(DownloadState state);

        void onDownloadCancel();
    }

    public interface ProgressListener {
        void onProgressUpdate(float progress, boolean retryWaiting);
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
        this.reportKey = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDownloadFile(File file) {
        this.downloadFile = file;
        this.tempFile = new File(file.getAbsolutePath() + ".tmp");
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

    public void setDownloadListener(DownloadCallback listener) {
        this.downloadListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setAppStoreBinder(AppStoreBinder binder) {
        this.appStoreBinder = binder;
    }

    public final boolean isStopped() {
        return stopped;
    }

    public final void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * Runs on the caller's thread before the task is queued: marks the package as downloading and
     * tells the listener where the download begins.
     */
    public void prepare() {
        stopped = false;
        UpgradeInitState.getInstance().setState(taskId, UpgradeInitState.STATE_DOWNLOADING);
        uiHandler.post(new PrepareDownloadTask(this));
    }

    @Override
    public void run() {
        start();
    }

    /**
     * Stops the transfer; the partial file stays for a later resume.
     */
    public void pause() {
        stopped = true;
    }

    /**
     * Downloads the file; true when it is complete.
     */
    public boolean start() {
        if (url == null || downloadFile == null) {
            onDownloadFinished(new DownloadState(3, "no url or file"));
            return false;
        }
        HttpURLConnection connection = null;
        try {
            File parent = downloadFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long begin = tempFile.exists() ? tempFile.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (begin > 0) {
                connection.setRequestProperty("Range", "bytes=" + begin + "-");
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                begin = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                onDownloadFinished(new DownloadState(4, "http " + code));
                return false;
            }
            long length = connection.getContentLengthLong();
            if (length > 0) {
                totalSize = begin + length;
            }
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(tempFile, begin > 0);
            long done = begin;
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (stopped) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    if (totalSize > 0) {
                        reportProgress((float) done / (float) totalSize);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (stopped) {
                onDownloadPaused();
                onDownloadFinished(new DownloadState(5, "stopped"));
                return false;
            }
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
            if (!tempFile.renameTo(downloadFile)) {
                onDownloadFinished(new DownloadState(3, "rename failed"));
                return false;
            }
            onDownloadFinished(new DownloadState(0, "ok"));
            return true;
        } catch (IOException e) {
            UpgradeLogger.error(TAG, "download " + url + " failed " + e);
            exceptionInfo = String.valueOf(e.getMessage());
            onDownloadFinished(new DownloadState(2, "Exception:" + exceptionInfo));
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void reportProgress(float progress) {
        uiHandler.post(new ProgressUpdateTask(this, progress));
    }

    protected void onDownloadSuccess(String path) {
        uiHandler.post(new DownloadSuccessTask(this, path));
    }

    protected void handleFailed(DownloadState state) {
        uiHandler.post(new DownloadFailedTask(this, state));
    }

    protected void handleCancelled(DownloadState state) {
        DownloadManager.getInstance().removeTask(taskId);
        uiHandler.post(new DownloadCancelTask(this));
    }

    /**
     * Retries are used up for now; the owner is told only if nothing resumed the task meanwhile.
     */
    protected void handleRetryExhausted(DownloadState state) {
        uiHandler.post(new DownloadFailedCheckTask(this, state));
    }

    /**
     * Records the failed download.
     */
    protected void notifyFailed(DownloadState state) {
        String code = state == null ? "" : String.valueOf(state.getCode());
        String message = state == null ? "" : state.getMessage();
        ModuleManager.getInstance().getStatsReporter().report(reportKey, false, code, message, "1");
        if (appStoreBinder != null) {
            appStoreBinder.unbind();
        }
    }
}
