package com.vivo.upgradelibrary.common.modulebridge.bridge;

import android.content.Context;

import com.vivo.upgradelibrary.upmode.notifymode.NotifyDealer;

/**
 * The download notification and its state.
 */
public interface INotification {
    enum NOTIFICATIONSTATE {
        IDLE,
        DOWNLOADING,
        CHECKING,
        INSTALL,
        FAILED
    }

    NOTIFICATIONSTATE getState();

    boolean isShowing();

    boolean areNotificationsEnabled(Context context);

    void refreshNotification(Context context);

    NotifyDealer getDealer();

    /**
     * Shows the progress (percent) of a download of totalSize bytes.
     */
    void notifyProgress(int progress, long totalSize);

    void notifyFailed(int code);

    /**
     * Removes the notification and stops the download service.
     */
    void release();

    default NOTIFICATIONSTATE getNotificationState() {
        return getState();
    }

    default boolean isActive() {
        return isShowing();
    }

    default boolean isNotificationShowing() {
        return isShowing();
    }
}
