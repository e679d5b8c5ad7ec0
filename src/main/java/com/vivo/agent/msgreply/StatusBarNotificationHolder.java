/*
 * Wraps one StatusBarNotification given at construction and hands it back unchanged through its
 * getter.
 */
package com.vivo.agent.msgreply;

import android.service.notification.StatusBarNotification;

public class StatusBarNotificationHolder {

    private StatusBarNotification notification;

    public StatusBarNotificationHolder(StatusBarNotification notification) {
        this.notification = notification;
    }

    public StatusBarNotification getNotification() {
        return notification;
    }
}
