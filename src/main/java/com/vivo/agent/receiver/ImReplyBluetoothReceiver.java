package com.vivo.agent.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.agent.msgreply.MessageReplyHelper;

/**
 * Bluetooth message broadcasting: enabled (MessageReplyHelper.updateImReplyBluetoothReceiver)
 * while broadcasting is on for the current earphone. When an earphone connects or disconnects,
 * the message broadcast service is started or stopped to match.
 */
public class ImReplyBluetoothReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)
                || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            MessageReplyHelper.switchMsgServiceByCondition(context);
        }
    }
}
