package com.vivo.carlink.kit;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told by the car service when a switch it was asked to change has its new status.
 */
public interface CarSettingStatusChangeCallback extends IInterface {
    void onStatusChanged(String key, int status, Bundle extra) throws RemoteException;

    abstract class Stub extends Binder implements CarSettingStatusChangeCallback {
        private static final String DESCRIPTOR = "com.vivo.carlink.kit.CarSettingStatusChangeCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CarSettingStatusChangeCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CarSettingStatusChangeCallback) {
                return (CarSettingStatusChangeCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    int status = data.readInt();
                    Bundle extra = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    onStatusChanged(key, status, extra);
                    return true;
                }
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements CarSettingStatusChangeCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStatusChanged(String key, int status, Bundle extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeInt(status);
                    if (extra == null) {
                        data.writeInt(0);
                    } else {
                        data.writeInt(1);
                        extra.writeToParcel(data, 0);
                    }
                    // One-way: the service never waits for the app.
                    remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
