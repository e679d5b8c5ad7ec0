/*
 * Adapts a DownloadListenerEx to IDownloadListener by forwarding each download start, after
 * optionally putting the suggested file name into the content disposition.
 */
package com.vivo.v5.common.bridge;

import android.os.Bundle;

import com.vivo.v5.extension.DownloadListenerEx;
import com.vivo.v5.interfaces.IDownloadListener;

final class DownloadListenerAdapter implements IDownloadListener {
    final DownloadListenerEx listener;

    DownloadListenerAdapter(DownloadListenerEx listener) {
        this.listener = listener;
    }
    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, String origUrl, String suggestFileName, String description, Bundle bundle) {
        // The disposition is rewritten only when a suggested name exists and the disposition is an
        // attachment that already has a filename= part. For example, attachment; filename=x.bin
        // with the suggestion report.pdf becomes attachment; filename="report.pdf". Otherwise the
        // disposition passes through unchanged, and the suggested name itself is not forwarded.
        if (suggestFileName != null && !suggestFileName.isEmpty()
                && contentDisposition != null
                && contentDisposition.contains("attachment")) {
            try {
                if (ParamConverter.filenamePattern.matcher(contentDisposition).find()) {
                    contentDisposition = "attachment; filename=\"" + suggestFileName + "\"";
                }
            } catch (IllegalStateException iste) {
            }
        }
        if (listener != null)
            listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength, origUrl, description, bundle);
    }
}
