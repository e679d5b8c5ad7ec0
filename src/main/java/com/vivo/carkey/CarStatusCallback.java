package com.vivo.carkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives the answer of a car status query: the status type asked for and the status as JSON.
 */
public interface CarStatusCallback extends IInterface {
    void onCarStatus(int statusType, String jsonData) throws RemoteException;

    public static abstract class CarStatusCallbackStub extends Binder implements CarStatusCallback {
        private static final String DESCRIPTOR = "com.vivo.carkey.kit.CarStatusCallback";

        public CarStatusCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CarStatusCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface instanceof CarStatusCallback) {
                return (CarStatusCallback) localInterface;
            }
            return new CarStatusCallbackProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    onCarStatus(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class CarStatusCallbackProxy implements CarStatusCallback {
            private final IBinder binder;

            CarStatusCallbackProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void onCarStatus(int statusType, String jsonData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(statusType);
                    data.writeString(jsonData);
                    binder.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
