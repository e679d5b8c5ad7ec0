package com.vivo.agent.executor.screen;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder channel between the screen-reading client (ScreenClient, ServiceKeeper) and
 * ScreenService, used in both directions. Two calls go over it: a request that returns an int
 * (request / handleRequest) and a one-way message (send / onMessage); each pair names the same
 * call from the sending and the receiving side, so a stub overrides one name of each pair; a
 * message reaches it under either name.
 */
public interface RemoteSender extends IInterface {

    int request(int type, Bundle bundle) throws RemoteException;

    int handleRequest(int type, Bundle bundle) throws RemoteException;

    void send(int type, Bundle bundle) throws RemoteException;

    void onMessage(int type, Bundle bundle) throws RemoteException;

    abstract class ClientStub extends Binder implements RemoteSender {
        private static final String DESCRIPTOR = "com.vivo.agent.executor.screen.RemoteSender";
        static final int TRANSACTION_REQUEST = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_MESSAGE = IBinder.FIRST_CALL_TRANSACTION + 1;

        public ClientStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteSender asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteSender) {
                return (RemoteSender) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int request(int type, Bundle bundle) throws RemoteException {
            return handleRequest(type, bundle);
        }

        @Override
        public int handleRequest(int type, Bundle bundle) throws RemoteException {
            return 0;
        }

        @Override
        public void send(int type, Bundle bundle) throws RemoteException {
            onMessage(type, bundle);
        }

        @Override
        public void onMessage(int type, Bundle bundle) throws RemoteException {
            send(type, bundle);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_REQUEST || code == TRANSACTION_MESSAGE) {
                data.enforceInterface(DESCRIPTOR);
                int type = data.readInt();
                Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                if (code == TRANSACTION_REQUEST) {
                    int result = request(type, bundle);
                    reply.writeNoException();
                    reply.writeInt(result);
                } else {
                    send(type, bundle);
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RemoteSender {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel write(int type, Bundle bundle) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(type);
                if (bundle != null) {
                    data.writeInt(1);
                    bundle.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                return data;
            }

            @Override
            public int request(int type, Bundle bundle) throws RemoteException {
                Parcel data = write(type, bundle);
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(TRANSACTION_REQUEST, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int handleRequest(int type, Bundle bundle) throws RemoteException {
                return request(type, bundle);
            }

            @Override
            public void send(int type, Bundle bundle) throws RemoteException {
                Parcel data = write(type, bundle);
                try {
                    remote.transact(TRANSACTION_MESSAGE, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onMessage(int type, Bundle bundle) throws RemoteException {
                send(type, bundle);
            }
        }
    }
}
