package com.vivo.speechsdk.param;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder channel between the recognizer client (ServiceKeeper) and RecognizerService, used in
 * both directions: one one-way call, sendCommand(type, params).
 */
public interface RecognizerBinder extends IInterface {

    void sendCommand(int type, Bundle params) throws RemoteException;

    abstract class BinderStub extends Binder implements RecognizerBinder {
        private static final String DESCRIPTOR = "com.vivo.speechsdk.param.RecognizerBinder";
        static final int TRANSACTION_SEND_COMMAND = IBinder.FIRST_CALL_TRANSACTION;

        public BinderStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RecognizerBinder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RecognizerBinder) {
                return (RecognizerBinder) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_SEND_COMMAND) {
                data.enforceInterface(DESCRIPTOR);
                int type = data.readInt();
                Bundle params = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                sendCommand(type, params);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RecognizerBinder {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void sendCommand(int type, Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_SEND_COMMAND, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
