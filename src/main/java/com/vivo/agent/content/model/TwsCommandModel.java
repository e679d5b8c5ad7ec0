package com.vivo.agent.content.model;

import android.bluetooth.BluetoothDevice;

import com.vivo.agent.base.model.bean.MacBean;

/**
 * The earphone (TWS) a quick command or a broadcast record belongs to.
 */
public class TwsCommandModel {

    /**
     * The bean of a connected earphone: its address as MAC and local MAC, and its name. The MAC of
     * the second earbud (remote) is known only to the vendor earphone service and stays empty.
     * Null for no device.
     */
    public static MacBean getIdleTwsAutoBroadcastBean(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        MacBean bean = new MacBean();
        bean.setMac(device.getAddress());
        bean.setLocalMac(device.getAddress());
        bean.setRemoteMac("");
        try {
            bean.setDeviceName(device.getName());
        } catch (SecurityException e) {
            bean.setDeviceName(null);
        }
        return bean;
    }
}
