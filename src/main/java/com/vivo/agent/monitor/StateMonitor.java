package com.vivo.agent.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.util.LogUtils2;

/**
 * Follows the screen state while AgentService runs: registered when the service starts, released
 * when it is destroyed.
 */
public class StateMonitor {
    private static final String TAG = "StateMonitor";
    private static volatile StateMonitor sInstance;

    private boolean mRegistered;
    private volatile boolean mScreenOn = true;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                mScreenOn = false;
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                mScreenOn = true;
            }
            LogUtils2.d(TAG, "screen on " + mScreenOn);
        }
    };

    private StateMonitor() {
    }

    public static StateMonitor getInstance() {
        if (sInstance == null) {
            synchronized (StateMonitor.class) {
                if (sInstance == null) {
                    sInstance = new StateMonitor();
                }
            }
        }
        return sInstance;
    }

    public synchronized void register(Context context) {
        if (mRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        ActivityLauncher.registerReceiverWithFlags(context, mReceiver, filter, 2);
        mRegistered = true;
    }

    public synchronized void unregister(Context context) {
        if (!mRegistered) {
            return;
        }
        ActivityLauncher.unregisterReceiverSafely(context, mReceiver);
        mRegistered = false;
    }

    public boolean isScreenOn() {
        return mScreenOn;
    }
}
