/*
 * Defines a one-method Binder callback that delivers a status update of six values, with stub and
 * proxy glue under DESCRIPTOR. The proxy writes action, status, result, message, extra and
 * timestamp in that order under transaction code 1. The stub reads them back in the same order and
 * then calls updateControlStatus.
 */
package com.vivo.carkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICarKeyKitCallback extends IInterface {

    void updateControlStatus(String action, int status, String result,
                             String message, String extra, long timestamp) throws RemoteException;

    public static abstract class CarKeyKitCallbackStub extends Binder implements ICarKeyKitCallback {

        private static final String DESCRIPTOR = "com.vivo.carkey.kit.ICarKeyKitCallback";
        /**
         * The stub's switch and the proxy's transact both use this constant, so the code stays the
         * same on both sides.
         */
        static final int TRANSACTION_updateControlStatus = 1;

        public CarKeyKitCallbackStub() {
            // Attaching under DESCRIPTOR lets asInterface return this object directly when caller
            // and callee share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICarKeyKitCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((localInterface != null) && ((localInterface instanceof ICarKeyKitCallback))) {
                return (ICarKeyKitCallback) localInterface;
            }
            return new CarKeyKitCallbackProxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                case TRANSACTION_updateControlStatus:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads follow the proxy's
                    // write order: one string, one int, three strings, then one long.
                    updateControlStatus(data.readString(),
                            data.readInt(), data.readString(),
                            data.readString(), data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;
                // This case falls out of the switch, so the descriptor is written back and true is
                // returned.
                case INTERFACE_TRANSACTION:
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }

        private static class CarKeyKitCallbackProxy implements ICarKeyKitCallback {

            private IBinder binder;

            CarKeyKitCallbackProxy(IBinder remote) {
                binder = remote;
            }

            public IBinder asBinder() {
                return binder;
            }

            public void updateControlStatus(String action, int status, String result,
                                            String message, String extra, long timestamp)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token is the same text as DESCRIPTOR, which enforceInterface checks on
                    // the stub side.
                    data.writeInterfaceToken("com.vivo.carkey.kit.ICarKeyKitCallback");
                    data.writeString(action);
                    data.writeInt(status);
                    data.writeString(result);
                    data.writeString(message);
                    data.writeString(extra);
                    data.writeLong(timestamp);
                    binder.transact(TRANSACTION_updateControlStatus, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
