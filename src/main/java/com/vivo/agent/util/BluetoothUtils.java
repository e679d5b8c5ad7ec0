package com.vivo.agent.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.vivo.agent.base.bluetooth.BaseBluetoothManager;

import java.lang.reflect.Method;
import java.util.Set;

/**
 * The Bluetooth device (earphone) the phone is connected to now: the first bonded device that
 * reports itself connected. Null when Bluetooth is off, the connect permission is missing or no
 * bonded device is connected.
 */
public class BluetoothUtils {
    private static final String TAG = "BluetoothUtils";

    public static BluetoothDevice getConnectedDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BaseBluetoothManager.hasBtConnectPermission()) {
            return null;
        }
        try {
            if (!adapter.isEnabled()) {
                return null;
            }
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            if (devices == null) {
                return null;
            }
            for (BluetoothDevice device : devices) {
                if (isConnected(device)) {
                    return device;
                }
            }
        } catch (SecurityException e) {
            LogUtils2.error(TAG, "getConnectedDevice", e);
        }
        return null;
    }

    /** The device in use now: the connected one. */
    public static BluetoothDevice getCurrentDevice() {
        return getConnectedDevice();
    }

    public static boolean isConnected(BluetoothDevice device) {
        try {
            Method method = BluetoothDevice.class.getMethod("isConnected");
            Object connected = method.invoke(device);
            return connected instanceof Boolean && (Boolean) connected;
        } catch (Exception e) {
            return false;
        }
    }
}
