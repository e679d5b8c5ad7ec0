package com.vivo.upgradelibrary.moduleui.notify;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.bridge.INotification;
import com.vivo.upgradelibrary.common.upgrademode.download.DownloadService;
import com.vivo.upgradelibrary.upmode.notifymode.NotifyDealer;

/**
 * The download notification: the first progress starts DownloadService in the foreground with
 * it, later progress updates it every "notify progress gap" percent.
 */
public final class UpgradeNotification implements INotification {
    private static final String TAG = "UpgradeNotification";
    private static final int NOTIFICATION_ID = 10000000;
    private final Context context;
    private final NotifyDealer dealer;
    private volatile NOTIFICATIONSTATE state = NOTIFICATIONSTATE.IDLE;
    private volatile boolean showing;
    private boolean serviceStarted;
    private int lastProgress = -1;
    private long lastTotalSize;

    public UpgradeNotification(Context context) {
        this.context = context;
        this.dealer = new DefaultNotifyDealer(context);
    }

    @Override
    public NOTIFICATIONSTATE getState() {
        return state;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public boolean areNotificationsEnabled(Context context) {
        NotificationManager manager = dealer.getNotificationManager();
        return manager != null && manager.areNotificationsEnabled();
    }

    @Override
    public void refreshNotification(Context context) {
        if (showing && state == NOTIFICATIONSTATE.DOWNLOADING) {
            dealer.getNotificationManager().notify(NOTIFICATION_ID, dealer.createUpdateNotification(lastProgress, lastTotalSize));
        }
    }

    @Override
    public NotifyDealer getDealer() {
        return dealer;
    }

    @Override
    public synchronized void notifyProgress(int progress, long totalSize) {
        state = NOTIFICATIONSTATE.DOWNLOADING;
        showing = true;
        lastTotalSize = totalSize;
        if (!serviceStarted) {
            serviceStarted = true;
            lastProgress = progress;
            dealer.getNotificationManager();
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra("intent_key_progress", progress);
            intent.putExtra("intent_key_apk_size", totalSize);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            } catch (Exception e) {
                UpgradeLogger.error(TAG, "start download service failed", e);
            }
            return;
        }
        if (progress - lastProgress >= dealer.getNotifyProgressGap() || progress == 100) {
            lastProgress = progress;
            dealer.getNotificationManager().notify(NOTIFICATION_ID, dealer.createUpdateNotification(progress, totalSize));
        }
    }

    @Override
    public synchronized void notifyFailed(int code) {
        stopService();
        state = NOTIFICATIONSTATE.FAILED;
        showing = true;
        dealer.getNotificationManager().notify(NOTIFICATION_ID, dealer.createFailedNotification(code));
    }

    @Override
    public synchronized void release() {
        stopService();
        state = NOTIFICATIONSTATE.IDLE;
        showing = false;
        lastProgress = -1;
        NotificationManager manager = dealer.getNotificationManager();
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    private void stopService() {
        if (serviceStarted) {
            serviceStarted = false;
            context.stopService(new Intent(context, DownloadService.class));
        }
    }
}
