/*
 * Gson model for one entry of the device list asset. BluetoothDeviceManager compares a device
 * against its name, inner-name prefix, address prefixes and UUID, then reads wear, wakeup-type and
 * voice-wakeup settings from the first matching entry.
 */
package com.vivo.agent.base.bluetooth;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BtDeviceInfo {
    @SerializedName("deviceName")
    @Expose
    private String deviceName;

    @SerializedName("innerName")
    @Expose
    private String innerName;

    @SerializedName("wearSupport")
    @Expose
    private boolean wearSupport;

    @SerializedName("voicewakeup")
    @Expose
    private boolean voicewakeupEnable;

    @SerializedName("wakeuptype")
    @Expose
    private String wakeupType;

    /**
     * Address prefixes from the "mac" array; null when the key is absent.
     */
    @SerializedName("mac")
    @Expose
    private String[] mMac;

    @SerializedName("uuid")
    @Expose
    private String mUuid;


    public String getDeviceName() {
        return deviceName;
    }

    public String getInnerName() {
        return innerName;
    }

    public boolean isWearSupport() {
        return wearSupport;
    }

    public boolean isVoiceWakeupEnabled() {
        return voicewakeupEnable;
    }

    public String getWakeupType() {
        return wakeupType;
    }

    public String[] getMacs() {
        return mMac;
    }

    public String getUuid() {
        return mUuid;
    }

    @Override
    public String toString() {
        // Serializes the entry back to JSON, so log lines show every field.
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }
}
