package com.vivo.carlink.kit.impl.carlink;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.carlink.aidl_bean.CarDialogParams;
import com.vivo.carlink.kit.CarLinkKitCallback;
import com.vivo.carlink.kit.CarSettingStatusChangeCallback;
import com.vivo.carlink.kit.DialogCallback;
import com.vivo.carlink.kit.impl.CallbackStub;
import com.vivo.carlink.kit.impl.util.HeavyWorkerThread;
import com.vivo.carlink.kit.impl.util.LogUtil;

/**
 * Client of the phone-car link service of the car networking app. The service speaks the
 * CarLinkKitCallback interface: values are read with query(path, key, extra), actions are sent
 * with request(path, action, extra, callback), and answers come back under the key "result".
 * Without a bound service, reads give their default and actions are dropped.
 */
public class CarServiceProxy {
    private static final String TAG = "CarServiceProxy";
    public static final String SERVICE_PACKAGE = "com.vivo.car.networking";
    public static final String SERVICE_ACTION = "com.vivo.carlink.action.CAR_LINK_KIT";
    private static final String RESULT = "result";

    private final Context context;
    private final CallbackStub appCallback = new CallbackStub();
    private volatile CarLinkKitCallback remote;
    private volatile CarListener listener;
    private final CarService service = new CarService();
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, final IBinder binder) {
            HeavyWorkerThread.getInstance().runThread(new Runnable() {
                @Override
                public void run() {
                    remote = CarLinkKitCallback.Stub.asInterface(binder);
                    try {
                        remote.request("kit/register", context.getPackageName(), null, appCallback);
                    } catch (RemoteException e) {
                        LogUtil.e(TAG, "register", e);
                    }
                    CarListener current = listener;
                    if (current != null) {
                        current.onServiceReady();
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remote = null;
            CarListener current = listener;
            if (current != null) {
                current.onServiceDisconnect();
            }
        }
    };

    public CarServiceProxy(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Binds the service; the listener hears when it is ready.
     */
    public void connect(CarListener listener) {
        this.listener = listener;
        HeavyWorkerThread.getInstance().runThread(new Runnable() {
            @Override
            public void run() {
                if (remote != null && remote.asBinder().isBinderAlive()) {
                    CarListener current = CarServiceProxy.this.listener;
                    if (current != null) {
                        current.onServiceReady();
                    }
                    return;
                }
                try {
                    Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
                    boolean bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                    LogUtil.d(TAG, "bind " + bound);
                } catch (Exception e) {
                    LogUtil.e(TAG, "bind failed", e);
                }
            }
        });
    }

    public void release() {
        final CarListener current = listener;
        listener = null;
        HeavyWorkerThread.getInstance().runThread(new Runnable() {
            @Override
            public void run() {
                try {
                    context.unbindService(connection);
                } catch (Exception e) {
                    LogUtil.d(TAG, "unbind: not bound");
                }
                remote = null;
                if (current != null) {
                    current.onServiceDisconnect();
                }
            }
        });
    }

    /**
     * The service's dialog calls; null while no service is bound.
     */
    public CarService getService() {
        return remote == null ? null : service;
    }

    private Bundle query(String path, String key, Bundle extra) throws RemoteException {
        CarLinkKitCallback current = remote;
        return current == null ? null : current.query(path, key, extra);
    }

    private void request(String path, String action, Bundle extra) throws RemoteException {
        CarLinkKitCallback current = remote;
        if (current != null) {
            current.request(path, action, extra, null);
        }
    }

    private static Bundle single(String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }

    public boolean canScreen(String pkg) throws RemoteException {
        Bundle result = query("screen/canScreen", pkg, null);
        return result != null && result.getBoolean(RESULT, false);
    }

    public boolean canCarVoiceWakeup(String pkg) throws RemoteException {
        Bundle result = query("wakeup/canCarVoiceWakeup", pkg, null);
        return result == null || result.getBoolean(RESULT, true);
    }

    public String getCurrentMusicSource() throws RemoteException {
        Bundle result = query("music/currentSource", null, null);
        return result == null ? "" : result.getString(RESULT, "");
    }

    public String getCurrentMapSource() throws RemoteException {
        Bundle result = query("map/currentSource", null, null);
        return result == null ? "" : result.getString(RESULT, "");
    }

    public int getNavitaionStateByPackage(String pkg) throws RemoteException {
        Bundle result = query("navigation/state", pkg, null);
        return result == null ? -1 : result.getInt(RESULT, -1);
    }

    public int getDayNightMode() throws RemoteException {
        Bundle result = query("display/dayNightMode", null, null);
        return result == null ? -1 : result.getInt(RESULT, -1);
    }

    public void onVoiceWakeupFromPhone(String pkg) throws RemoteException {
        request("wakeup/fromPhone", pkg, null);
    }

    public void onJoviStateChange(int state) throws RemoteException {
        request("jovi/state", null, single("state", state));
    }

    public void onJoviCallEvent(int status) throws RemoteException {
        request("jovi/callEvent", null, single("status", status));
    }

    /**
     * The callback hears the switch's new status; false when the service refused or is not bound.
     */
    public boolean updateSwitchStatus(String key, int status, Bundle bundle, CarSettingStatusChangeCallback callback)
            throws RemoteException {
        Bundle extra = single("status", status);
        if (bundle != null) {
            extra.putBundle("params", bundle);
        }
        if (callback != null) {
            extra.putBinder("callback", callback.asBinder());
        }
        Bundle result = query("settings/updateSwitch", key, extra);
        return result != null && result.getBoolean(RESULT, false);
    }

    public Bundle getSwitchStatus(String key) throws RemoteException {
        return query("settings/switchStatus", key, null);
    }

    public void sendCarKeyEvent(int extra) throws RemoteException {
        request("carkey/event", null, single("event", extra));
    }

    public int[] hasCommuteAddress(String pkg) throws RemoteException {
        Bundle result = query("commute/address", pkg, null);
        return result == null ? null : result.getIntArray(RESULT);
    }

    public void setHasCommuterAddressPermission(boolean state) throws RemoteException {
        Bundle extra = new Bundle();
        extra.putBoolean("state", state);
        request("commute/permission", null, extra);
    }

    public boolean hasCommuterAddressPermission() throws RemoteException {
        Bundle result = query("commute/permission", null, null);
        return result == null || result.getBoolean(RESULT, true);
    }

    public void joviStartApp(String pkg, Bundle extra) throws RemoteException {
        request("app/start", pkg, extra);
    }

    /**
     * The dialogs the car screen shows for the phone.
     */
    public final class CarService {
        /**
         * The dialog's id on the car screen; -1 when the service gave none.
         */
        public int createDialog(CarDialogParams params, DialogCallback callback) throws RemoteException {
            Bundle extra = new Bundle();
            extra.putParcelable("params", params);
            if (callback != null) {
                extra.putBinder("callback", callback.asBinder());
            }
            Bundle result = query("dialog/create", null, extra);
            return result == null ? -1 : result.getInt(RESULT, -1);
        }

        /**
         * Event 1 shown, 2 dismissed.
         */
        public void onDialogEvent(int id, int event) throws RemoteException {
            Bundle extra = single("id", id);
            extra.putInt("event", event);
            request("dialog/event", null, extra);
        }
    }
}
