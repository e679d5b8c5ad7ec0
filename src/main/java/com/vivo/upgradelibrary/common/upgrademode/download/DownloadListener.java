package com.vivo.upgradelibrary.common.upgrademode.download;

/**
 * DownloadTask handles finish codes 0, 2 and 5 separately, and every other code as a failure.
 */
public interface DownloadListener {
    void onDownloadPaused();

    void onDownloadFinished(DownloadState state);

}
