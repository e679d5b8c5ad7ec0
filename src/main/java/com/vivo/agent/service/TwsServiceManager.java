/*
 * Holds one process-wide binding to the remote service behind IVivoTws and answers
 * isDoubleClickEnabled() from two values that service returns. bind() starts the connection. The
 * shared ServiceConnection stores the proxy and tells the current listener. unbind() releases the
 * binding and resets state. Together, the bound flag and the twsService proxy decide whether
 * bind() starts a new connection, reports at once, or waits. isDoubleClickEnabled() checks
 * BluetoothTwsManager first and reads the proxy only when a headset is connected and the reported
 * name matches.
 */
package com.vivo.agent.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.tws.aidl.IVivoTws;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.bluetooth.BluetoothTwsManager;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.util.LogUtils2;

public class TwsServiceManager {
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile TwsServiceManager instance;
    /**
     * Set in onServiceConnected. Cleared on disconnect, on unbind(), and after a RemoteException
     * in isDoubleClickEnabled().
     */
    private IVivoTws twsService;
    /**
     * True from a successful bindServiceSafely until unbind(). onServiceDisconnected does not
     * clear it, so after a drop bind() starts no new bind until unbind() has run.
     */
    private boolean bound = false;
    /**
     * Only the latest listener is kept; each bind() call replaces the previous one.
     */
    private TwsServiceListener listener;

    private ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtils2.d("TwsServiceManager", "on service connected");
                twsService = IVivoTws.Stub.asInterface(service);
                if (null != listener) {
                    // The listener notified is whichever is current when the connection completes,
                    // which may belong to a later bind() call than the one that started it.
                    listener.onBound();
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtils2.d("TwsServiceManager", "on service disconnected");
                twsService = null;
            }
    };

    private TwsServiceManager() {

    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static TwsServiceManager getInstance() {
        if (null == instance) {
            synchronized (TwsServiceManager.class) {
                if (null == instance) {
                    instance = new TwsServiceManager();
                }
            }
        }
        return instance;
    }

    public void bind(TwsServiceListener listener) {
        this.listener = listener;
        LogUtils2.d("TwsServiceManager", "bindService");
        // Binds only when there is no connected service and no bind in progress. Otherwise the new
        // listener gets onBound() at once if connected, or from onServiceConnected when pending.
        if (null == twsService && !bound) {
            LogUtils2.d("TwsServiceManager", "service start bind!!");
            Intent bindIntent = new Intent();
            // An explicit component makes the intent resolve to exactly this one service; the bind
            // flags value is passed through as is.
            ComponentName componentName = new ComponentName("com.android.vivo.tws.vivotws",
                "com.android.vivo.tws.vivotws.service.VivoAdapterService");
            bindIntent.setComponent(componentName);
            // On a false return no binding exists, so bound stays false and the next bind() tries
            // again.
            if(ActivityLauncher.bindServiceSafely(AgentApplication.getContext(), bindIntent, connection,
                128)){
                bound = true;
            }else{
                if (null != this.listener) {
                    this.listener.onBindFailed();
                }
                LogUtils2.d("TwsServiceManager", "bind service fail");
            }
        } else {
            if (null != this.listener && null != twsService) {
                this.listener.onBound();
            }
            LogUtils2.d("TwsServiceManager", "service is bind!!");
        }
    }

    public void unbind() {
        LogUtils2.d("TwsServiceManager", "unbind service");
        try {
            // Unbinds whenever a bind succeeded. An
            // IllegalArgumentException from an already-dropped connection is only logged.
            if (bound) {
                AgentApplication.getContext().unbindService(connection);
            }
        } catch (IllegalArgumentException e) {
            LogUtils2.e("TwsServiceManager","unbindService has unbind");
        } finally {
            // Runs even when unbindService threw, so the next bind() always starts from a clean
            // state.
            twsService = null;
            bound = false;
        }

    }

    /**
     * 耳机未连接时返回false；手势不是双击时返回true；否则根据耳机左右双击设置判断
     */
    public boolean isDoubleClickEnabled() {

        // This initial false is the result whenever no headset is connected.
        boolean disable = false;
        if (!BluetoothTwsManager.initHandler().isHeadsetConnected()) {
            LogUtils2.d("TwsServiceManager", "tws headset not connect");
            return disable;
        }

        // Any other name, including null, skips the proxy and returns true.
        if (TextUtils.equals(BluetoothTwsManager.initHandler().getVivoDeviceName(), "doubleclick")) {
            try {
                // Without a connected proxy the result stays false; this method never starts a
                // bind.
                if (twsService != null) {
                    int leftDoubleClick = twsService.getLeftBattery();
                    int rightDoubleClick = twsService.getRightBattery();
                    // Example: left 0x0 with right 5 gives true; left 3 with right 0 gives false.
                    if (leftDoubleClick == 0x0 || rightDoubleClick == 0x10) {
                        disable = true;
                    }
                    LogUtils2.d("TwsServiceManager", "left double is " + leftDoubleClick + ",right double is " + rightDoubleClick);
                }
            } catch (RemoteException e) {
                LogUtils2.d("TwsServiceManager", "get enable jovi error ", e);
                // The result is false here, because disable is set only after both reads succeed.
                twsService = null;
            }
        } else {
            return true;
        }
        return disable;
    }
    /**
     * onBound fires when the connection completes, or at once if already connected; onBindFailed
     * fires when bindServiceSafely returns false.
     */
    public interface TwsServiceListener{
        void onBound();
        void onBindFailed();
    }
}
