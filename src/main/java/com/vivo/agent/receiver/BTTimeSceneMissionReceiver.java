package com.vivo.agent.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.agent.base.device.ActivityLauncher;

/**
 * Time-scene Bluetooth reminder: when a Bluetooth device connects, AgentService is started with
 * the Bluetooth mission action. AgentApplication and AgentService enable or disable this component
 * by the "timescene_bluetooth" flag.
 */
public class BTTimeSceneMissionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
            return;
        }
        Intent service = new Intent("com.vivo.agent.action.remind_bluetooth_mission");
        service.setClassName(context, "com.vivo.agent.AgentService");
        ActivityLauncher.startServiceSafely(context, service);
    }
}
