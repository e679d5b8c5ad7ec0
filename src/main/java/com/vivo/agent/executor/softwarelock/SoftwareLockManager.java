/*
 * Binds a system-side software lock service and forwards an activity controller proxy to it
 * through a single shared instance. setActivityController remembers the proxy and sends it at once
 * when the service is bound, or starts a bind when it is not. onServiceConnected then replays the
 * remembered proxy. onServiceDisconnected drops the service but keeps the remembered proxy so that
 * a later reconnect can resend it.
 */
package com.vivo.agent.executor.softwarelock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aiagent.aidl.IActivityControllerProxy;
import com.vivo.aiagent.aidl.ISoftwareLockService;

import java.lang.ref.SoftReference;

public class SoftwareLockManager {
    private static SoftwareLockManager INSTANCE = new SoftwareLockManager();
    private ISoftwareLockService lockService;
    /**
     * Held softly, so get() can return null if memory is reclaimed, and a reconnect would then
     * send null.
     */
    private SoftReference<IActivityControllerProxy> controllerProxy;
    private boolean connected = false;

    public static SoftwareLockManager getInstance() {
        return INSTANCE;
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils2.info("SoftwareLockServiceManager", "onServiceConnected");
            connected = true;
            lockService = ISoftwareLockService.Stub.asInterface(service);
            if (controllerProxy != null) {
                setActivityController(controllerProxy.get());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils2.info("SoftwareLockServiceManager", "onServiceDisconnected");
            connected = false;
            if (lockService != null) {
                // setActivityController(null) wipes controllerProxy, so the reference is saved
                // before the call and restored after it, letting the next onServiceConnected
                // resend it.
                SoftReference<IActivityControllerProxy> remembered = controllerProxy;
                setActivityController(null);
                controllerProxy = remembered;
                lockService = null;
            }
        }
    };

    public void setActivityController(IActivityControllerProxy proxy) {
        // A null proxy clears the remembered one.
        controllerProxy = proxy != null ? new SoftReference<>(proxy) : null;
        if (lockService != null) {
            try {
                lockService.setActivityControllerProxy(proxy);
            } catch (RemoteException e) {
                LogUtils2.error("SoftwareLockServiceManager", "", e);
            }
        } else {
            // A null proxy with no service has nothing to clear remotely, so no bind is started.
            if (proxy != null) {
                bindService();
            }
        }
    }

    /**
     * Binds by action and target package; the outcome arrives through connection.
     */
    public void bindService() {
        Intent intent = new Intent("com.vivo.iqoosecure.action.SOFTWARE_LOCK_SERVICE");
        intent.setPackage("com.vivo.daemonService");
        ActivityLauncher.bindServiceSafely(AgentApplication.getContext(), intent, connection, Context.BIND_AUTO_CREATE);
    }
}
