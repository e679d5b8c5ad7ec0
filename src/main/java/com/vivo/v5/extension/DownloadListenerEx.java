package com.vivo.v5.extension;

import android.os.Bundle;

/**
 * Download callback of the extension web view; the suggested file name is already folded into
 * contentDisposition.
 */
public interface DownloadListenerEx {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                         long contentLength, String origUrl, String description, Bundle bundle);
}
