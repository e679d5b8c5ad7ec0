package com.vivo.vcodeimpl.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Screen, battery level and charging state, from the system broadcasts; listeners hear each
 * change.
 */
class PowerStateMonitor {
    interface PowerStateListener {
        void onScreenChanged(boolean isOn);

        void onBatteryLevelChanged(int batteryLevel);

        void onChargingChanged(boolean isCharging);
    }

    boolean screenOn = true;
    int batteryLevel = 100;
    boolean charging = false;
    private final List<PowerStateListener> listeners = new CopyOnWriteArrayList<>();

    PowerStateMonitor() {
        Context context = TrackerConfigImpl.getInstance().getContext();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            screenOn = pm.isInteractive();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        Intent battery = context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                handle(intent);
            }
        }, filter);
        if (battery != null) {
            handle(battery);
        }
    }

    private void handle(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) {
            screenOn = Intent.ACTION_SCREEN_ON.equals(action);
            for (PowerStateListener l : listeners) {
                l.onScreenChanged(screenOn);
            }
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (level >= 0 && scale > 0) {
                int percent = level * 100 / scale;
                if (percent != batteryLevel) {
                    batteryLevel = percent;
                    for (PowerStateListener l : listeners) {
                        l.onBatteryLevelChanged(percent);
                    }
                }
            }
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
            if (isCharging != charging) {
                charging = isCharging;
                for (PowerStateListener l : listeners) {
                    l.onChargingChanged(isCharging);
                }
            }
        }
    }

    void addListener(PowerStateListener listener) {
        listeners.add(listener);
    }

    void removeListener(PowerStateListener listener) {
        listeners.remove(listener);
    }
}
