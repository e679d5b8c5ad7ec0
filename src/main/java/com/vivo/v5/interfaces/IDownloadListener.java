package com.vivo.v5.interfaces;

import android.os.Bundle;

public interface IDownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                         long contentLength, String origUrl, String suggestFileName, String description, Bundle bundle);
}
