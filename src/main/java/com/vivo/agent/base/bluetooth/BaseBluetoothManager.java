package com.vivo.agent.base.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.vivo.agent.base.app.BaseApplication;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Bluetooth headset as the assistant sees it: whether one is connected, and listeners told
 * when one connects (onStarted) or goes (onStopped).
 */
public class BaseBluetoothManager {
    private static volatile boolean scoDisabled;

    /** Callbacks of a headset connection; implementers override the ones they use. */
    public interface ManagerListener {
        /** A headset connected. */
        default void onStarted() {
            onHeadsetConnected();
        }

        /** The headset disconnected. */
        default void onStopped() {
            onHeadsetDisconnected();
        }

        default void onHeadsetConnected() {
        }

        default void onHeadsetDisconnected() {
        }

        /** The state of the headset changed. */
        default void onChanged() {
        }

        /** The manager let go of the headset. */
        default void onReleased() {
        }
    }

    private static volatile BaseBluetoothManager sInstance;

    protected final CopyOnWriteArrayList<ManagerListener> listeners = new CopyOnWriteArrayList<>();
    protected volatile boolean headsetConnected;

    public static BaseBluetoothManager getInstance() {
        if (sInstance == null) {
            synchronized (BaseBluetoothManager.class) {
                if (sInstance == null) {
                    sInstance = new BaseBluetoothManager();
                }
            }
        }
        return sInstance;
    }

    public static boolean isScoDisabled() {
        return scoDisabled;
    }

    public static void setScoDisabled(boolean disabled) {
        scoDisabled = disabled;
    }

    /** Android 12 and later need BLUETOOTH_CONNECT to read the headset state. */
    public static boolean hasBtConnectPermission() {
        Context context = BaseApplication.Companion.getAppContext();
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || (context != null
                && context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED);
    }

    public void addListener(ManagerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ManagerListener listener) {
        listeners.remove(listener);
    }

    /** Reads whether a headset is connected and tells the listeners of a change. */
    public void refreshState() {
        boolean connected = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && hasBtConnectPermission()) {
            try {
                connected = adapter.isEnabled()
                        && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
            } catch (SecurityException e) {
                connected = false;
            }
        }
        setHeadsetConnected(connected);
    }

    protected void setHeadsetConnected(boolean connected) {
        boolean changed = connected != headsetConnected;
        headsetConnected = connected;
        if (changed) {
            for (ManagerListener listener : listeners) {
                if (connected) {
                    listener.onStarted();
                } else {
                    listener.onStopped();
                }
                listener.onChanged();
            }
        }
    }

    public boolean isHeadsetConnected() {
        return headsetConnected;
    }

    public boolean isHeadsetReady() {
        return headsetConnected;
    }
}
