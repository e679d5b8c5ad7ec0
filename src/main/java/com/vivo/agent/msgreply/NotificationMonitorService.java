package com.vivo.agent.msgreply;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import org.greenrobot.eventbus.EventBus;

/**
 * The notification listener of message broadcast. MessageReplyHelper enables it (and grants it
 * access) while broadcasting is on; every posted notification goes to MsgBroadcastSwitchService
 * as a StatusBarNotificationHolder event, which passes the IM ones on to MsgBroadcastService.
 */
public class NotificationMonitorService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn != null) {
            EventBus.getDefault().post(new StatusBarNotificationHolder(sbn));
        }
    }
}
