package com.vivo.agent.msgreply;

import android.content.Context;

import io.reactivex.schedulers.Schedulers;

/**
 * Brings the message-broadcast components in line with the settings at start: the notification
 * listener and the Bluetooth reply receiver.
 */
public class MsgReplyManager {

    public static void updateComponents(final Context context) {
        MessageReplyHelper.switchMsgServiceByCondition(context);
        // The Bluetooth lookup reads the database, so it runs off the caller's thread.
        Schedulers.single().scheduleDirect(() -> MessageReplyHelper.updateImReplyBluetoothReceiver(context));
    }
}
