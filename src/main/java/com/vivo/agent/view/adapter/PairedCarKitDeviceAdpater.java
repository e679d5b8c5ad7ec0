package com.vivo.agent.view.adapter;

import android.bluetooth.BluetoothDevice;

import com.vivo.agent.view.activities.SmartLockActivitySettings;

import java.util.List;

/**
 * The paired car kits not yet used for smart lock: the same rows as the smart-lock list, but a
 * tap asks whether to add the device.
 */
public class PairedCarKitDeviceAdpater extends SmartLockCarKitDeviceAdapter {

    public PairedCarKitDeviceAdpater(SmartLockActivitySettings activity, List<BluetoothDevice> devices) {
        super(activity, devices);
    }

    @Override
    protected void onDeviceClick(BluetoothDevice device) {
        activity.showAddDialog(device);
    }
}
