/*
 * Defines a Binder callback that delivers one JSON string per call through onStateChanged, with
 * stub and proxy glue under the descriptor "com.vivo.carkey.kit.ICarStateChangeListener". The stub
 * of ICarKeyKit wraps an incoming listener binder with asInterface from here. The proxy sends the
 * string under transaction code 1, and the stub's onTransact reads it back and calls
 * onStateChanged.
 */
package com.vivo.carkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICarStateChangeListener extends IInterface {
    void onStateChanged(String jsonData) throws RemoteException;

    public static abstract class CarStateChangeListenerStub extends Binder implements ICarStateChangeListener {

        public CarStateChangeListenerStub(){
        }

        public static ICarStateChangeListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local object is returned only when the binder has an interface attached under this
            // descriptor; otherwise every call goes through a proxy.
            IInterface localInterface = binder.queryLocalInterface("com.vivo.carkey.kit.ICarStateChangeListener");
            if ((localInterface != null) && ((localInterface instanceof ICarStateChangeListener))) {
                return (ICarStateChangeListener) localInterface;
            }
            return new CarStateChangeListenerProxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                default:
                    // Codes without a case go to Binder's default handling, while
                    // INTERFACE_TRANSACTION is answered with the descriptor string.
                    return super.onTransact(code, data, reply, flags);
                case 1:
                    data.enforceInterface("com.vivo.carkey.kit.ICarStateChangeListener");
                    onStateChanged(data.readString());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.vivo.carkey.kit.ICarStateChangeListener");
                    return true;
            }
        }

        private static class CarStateChangeListenerProxy implements ICarStateChangeListener {

            CarStateChangeListenerProxy(IBinder remote) {
                binder = remote;
            }

            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void onStateChanged(String jsonData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.carkey.kit.ICarStateChangeListener");
                    data.writeString(jsonData);
                    // Flags of 0 wait for the reply, so readException can rethrow an exception
                    // that the other side wrote into it.
                    binder.transact(1, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            /**
             * Set once in the constructor and used for every transact.
             */
            private IBinder binder;
        }

    }


}
