/*
 * Leaves smart multi-window mode by binding to the system multi-window service. Once connected it
 * calls exitSmartMultiWindow and then unbinds at once. bindMultiWindowService starts this round
 * trip; the rest runs in the shared static ServiceConnection callback, and multiWindowService
 * holds the latest handle received.
 */
package com.vivo.agent.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.smartmultiwindow.IVivoSmartMultiWindowUtil;

public class ExecutionWaiter {
    private static IVivoSmartMultiWindowUtil multiWindowService;
    /**
     * A single static connection serves every bind, so the unbind call can match it to the earlier
     * bindService.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            multiWindowService = IVivoSmartMultiWindowUtil.Stub.asInterface(service);
            if (multiWindowService != null) {
                try {
                    multiWindowService.exitSmartMultiWindow();
                } catch (RemoteException e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
            // Runs even after a RemoteException, so each connection is released after its one
            // call.
            unbindMultiWindowService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private static String TAG = "VivoSmartMultiWindowUtil";

    public static void bindMultiWindowService() {
        com.vivo.agent.base.util.LogUtils.info(TAG, "handleBindServices");
        Intent intent = new Intent();
        intent.setAction("com.vivo.smartmultiwindow.util_recent");
        intent.setPackage("com.vivo.smartmultiwindow");
        try {
            // BIND_AUTO_CREATE lets the service start for this bind; if binding throws, the error
            // is only logged and no exit is requested.
            BaseApplication.Companion.getApplication().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            com.vivo.agent.base.util.LogUtils.error(TAG, "bindService error" + e);
        }
    }

    private static void unbindMultiWindowService() {
        ActivityLauncher.unbindServiceSafely(BaseApplication.Companion.getApplication(), serviceConnection);
    }
}
