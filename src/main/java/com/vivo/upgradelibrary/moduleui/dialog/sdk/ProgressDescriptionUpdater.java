/*
 * Speaks the dialog's progress text on its progress layout, at most once every two seconds, while
 * the layout exists. It reposts itself on the dialog's handler as long as progress is below 100, a
 * download task exists and is waiting for Wi-Fi, and the dialog is showing. The focus flags set by
 * ProgressBarAccessibilityDelegate decide whether anything is spoken.
 */
package com.vivo.upgradelibrary.moduleui.dialog.sdk;

import android.os.SystemClock;

import com.vivo.upgradelibrary.common.modulebridge.AppContextProvider;
import com.vivo.upgradelibrary.common.upgrademode.download.DownloadManager;

final class ProgressDescriptionUpdater implements Runnable {
    final BaseSdkDialog dialog;

    ProgressDescriptionUpdater(BaseSdkDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (this.dialog.progressLayout != null) {
            // On the first run after focus, the clock starts now, so the first announcement comes
            // two seconds later rather than at once.
            if (this.dialog.firstAnnounce) {
                this.dialog.announceTime = SystemClock.elapsedRealtime();
                this.dialog.firstAnnounce = false;
            }
            // announce the progress at most every two seconds
            if (this.dialog.progressValue <= 100 && SystemClock.elapsedRealtime() - this.dialog.announceTime >= 2000) {
                // When progress is 0 or focus has gone, nothing is spoken, but announceTime is
                // still advanced below. For example, at progress 0 each two-second slot passes
                // silently, and the next try waits another two seconds.
                if (this.dialog.progressValue > 0 && this.dialog.pendingUpdate) {
                    this.dialog.progressLayout.setContentDescription(this.dialog.announceText);
                    this.dialog.announceText(this.dialog.progressLayout, this.dialog.announceText);
                }
                this.dialog.announceTime = SystemClock.elapsedRealtime();
            }
            if (this.dialog.progressValue < 100) {
                if (DownloadManager.getInstance().hasTasks() && DownloadManager.getInstance().isWaitingWifi(AppContextProvider.getInstance().getContext()) && this.dialog.dialog != null && this.dialog.dialog.isShowing()) {
                    this.dialog.handler.post(this);
                }
            }
        }
    }
}
