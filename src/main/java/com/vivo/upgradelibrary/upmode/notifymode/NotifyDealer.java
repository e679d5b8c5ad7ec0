package com.vivo.upgradelibrary.upmode.notifymode;

import android.app.Notification;
import android.app.NotificationManager;

/**
 * Builds the download notifications.
 */
public interface NotifyDealer {
    Notification createNotification(int progress, long savedLength);

    Notification createUpdateNotification(int progress, long savedLength);

    Notification createFailedNotification(int code);

    NotificationManager getNotificationManager();

    int getNotifyProgressGap();
}
