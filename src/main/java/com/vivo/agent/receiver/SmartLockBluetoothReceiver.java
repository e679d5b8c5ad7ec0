package com.vivo.agent.receiver;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.agent.base.device.ActivityLauncher;

/**
 * Smart-lock trust: a Bluetooth connect or disconnect starts AgentService with the smart-lock
 * action and the device's name (extra "smartlock_device"); its business checks the device and
 * grants or drops the trust.
 */
public class SmartLockBluetoothReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action;
        switch (intent.getAction()) {
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                action = "com.vivo.intent.action.SMARTLOCK_CONNECT";
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                action = "com.vivo.intent.action.SMARTLOCK_DISCONNECT";
                break;
            case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                action = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) == BluetoothProfile.STATE_CONNECTED
                        ? "com.vivo.intent.action.SMARTLOCK_CONNECT"
                        : "com.vivo.intent.action.SMARTLOCK_DISCONNECT";
                break;
            default:
                return;
        }
        Intent service = new Intent(action);
        service.setClassName(context, "com.vivo.agent.AgentService");
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device != null) {
            try {
                service.putExtra("smartlock_device", device.getName());
            } catch (SecurityException e) {
                // Without the Bluetooth connect permission the name is unknown; the business
                // then treats the device as not connected.
            }
        }
        ActivityLauncher.startServiceSafely(context, service);
    }
}
