package com.vivo.carlink.kit;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SharedMemory;

/**
 * Binder interface between the car service and the app: the service queries and requests by path,
 * and tells the app about events, the day/night mode, the WeChat window and settings changes.
 */
public interface CarLinkKitCallback extends IInterface {
    Bundle query(String path, String key, Bundle extra) throws RemoteException;

    void request(String path, String action, Bundle extra, CarLinkKitCallback callback) throws RemoteException;

    void setSupportCarWakeup(boolean isSupportCarWakeup) throws RemoteException;

    void onComplete(Bundle extra) throws RemoteException;

    void onEvent(String type, String path, Bundle extra) throws RemoteException;

    void onDayNightModeChange(int mode) throws RemoteException;

    void onWechatWindowState(boolean wechatOpened, boolean wechatPaused, boolean paused, Bundle bundle)
            throws RemoteException;

    void ashmemSend(String scene, SharedMemory sm, int flags, String path, Bundle extra) throws RemoteException;

    void onAshmemSendEnd(String scene, Bundle extra) throws RemoteException;

    void onSettingsChange(String scene, Bundle extra) throws RemoteException;

    abstract class Stub extends Binder implements CarLinkKitCallback {
        private static final String DESCRIPTOR = "com.vivo.carlink.kit.CarLinkKitCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CarLinkKitCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CarLinkKitCallback) {
                return (CarLinkKitCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static void writeParcelable(Parcel parcel, Parcelable value) {
            if (value == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                value.writeToParcel(parcel, 0);
            }
        }

        static Bundle readBundle(Parcel parcel) {
            return parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < 1 || code > 10) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1: {
                    String path = data.readString();
                    String key = data.readString();
                    Bundle result = query(path, key, readBundle(data));
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
                case 2: {
                    String path = data.readString();
                    String action = data.readString();
                    Bundle extra = readBundle(data);
                    request(path, action, extra, asInterface(data.readStrongBinder()));
                    break;
                }
                case 3:
                    setSupportCarWakeup(data.readInt() != 0);
                    break;
                case 4:
                    onComplete(readBundle(data));
                    break;
                case 5: {
                    String type = data.readString();
                    String path = data.readString();
                    onEvent(type, path, readBundle(data));
                    break;
                }
                case 6:
                    onDayNightModeChange(data.readInt());
                    break;
                case 7: {
                    boolean opened = data.readInt() != 0;
                    boolean wechatPaused = data.readInt() != 0;
                    boolean paused = data.readInt() != 0;
                    onWechatWindowState(opened, wechatPaused, paused, readBundle(data));
                    break;
                }
                case 8: {
                    String scene = data.readString();
                    SharedMemory sm = data.readInt() != 0 ? SharedMemory.CREATOR.createFromParcel(data) : null;
                    int smFlags = data.readInt();
                    String path = data.readString();
                    ashmemSend(scene, sm, smFlags, path, readBundle(data));
                    break;
                }
                case 9: {
                    String scene = data.readString();
                    onAshmemSendEnd(scene, readBundle(data));
                    break;
                }
                default: {
                    String scene = data.readString();
                    onSettingsChange(scene, readBundle(data));
                    break;
                }
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements CarLinkKitCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public Bundle query(String path, String key, Bundle extra) throws RemoteException {
                Parcel data = start();
                data.writeString(path);
                data.writeString(key);
                writeParcelable(data, extra);
                Parcel reply = call(1, data);
                try {
                    return readBundle(reply);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void request(String path, String action, Bundle extra, CarLinkKitCallback callback)
                    throws RemoteException {
                Parcel data = start();
                data.writeString(path);
                data.writeString(action);
                writeParcelable(data, extra);
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(2, data).recycle();
            }

            @Override
            public void setSupportCarWakeup(boolean isSupportCarWakeup) throws RemoteException {
                Parcel data = start();
                data.writeInt(isSupportCarWakeup ? 1 : 0);
                call(3, data).recycle();
            }

            @Override
            public void onComplete(Bundle extra) throws RemoteException {
                Parcel data = start();
                writeParcelable(data, extra);
                call(4, data).recycle();
            }

            @Override
            public void onEvent(String type, String path, Bundle extra) throws RemoteException {
                Parcel data = start();
                data.writeString(type);
                data.writeString(path);
                writeParcelable(data, extra);
                call(5, data).recycle();
            }

            @Override
            public void onDayNightModeChange(int mode) throws RemoteException {
                Parcel data = start();
                data.writeInt(mode);
                call(6, data).recycle();
            }

            @Override
            public void onWechatWindowState(boolean wechatOpened, boolean wechatPaused, boolean paused, Bundle bundle)
                    throws RemoteException {
                Parcel data = start();
                data.writeInt(wechatOpened ? 1 : 0);
                data.writeInt(wechatPaused ? 1 : 0);
                data.writeInt(paused ? 1 : 0);
                writeParcelable(data, bundle);
                call(7, data).recycle();
            }

            @Override
            public void ashmemSend(String scene, SharedMemory sm, int flags, String path, Bundle extra)
                    throws RemoteException {
                Parcel data = start();
                data.writeString(scene);
                writeParcelable(data, sm);
                data.writeInt(flags);
                data.writeString(path);
                writeParcelable(data, extra);
                call(8, data).recycle();
            }

            @Override
            public void onAshmemSendEnd(String scene, Bundle extra) throws RemoteException {
                Parcel data = start();
                data.writeString(scene);
                writeParcelable(data, extra);
                call(9, data).recycle();
            }

            @Override
            public void onSettingsChange(String scene, Bundle extra) throws RemoteException {
                Parcel data = start();
                data.writeString(scene);
                writeParcelable(data, extra);
                call(10, data).recycle();
            }
        }
    }
}
