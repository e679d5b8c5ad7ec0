package com.vivo.aiservice.mlupdate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the model update service reports the state of an update (one-way).
 */
public interface MLUpdateCallback extends IInterface {

    void onResponse(MLUpdateResponse response) throws RemoteException;

    abstract class MLUpdateCallbackStub extends Binder implements MLUpdateCallback {
        static final String DESCRIPTOR = "com.vivo.aiservice.mlupdate.MLUpdateCallback";
        static final int TRANSACTION_response = 1;

        public MLUpdateCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MLUpdateCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof MLUpdateCallback) {
                return (MLUpdateCallback) iInterface;
            }
            return new Proxy(binder);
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
            if (code == TRANSACTION_response) {
                data.enforceInterface(DESCRIPTOR);
                MLUpdateResponse response = (0 != data.readInt()) ? MLUpdateResponse.CREATOR.createFromParcel(data) : null;
                onResponse(response);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MLUpdateCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResponse(MLUpdateResponse response) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (response != null) {
                        data.writeInt(1);
                        response.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_response, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
