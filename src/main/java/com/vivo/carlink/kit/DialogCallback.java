/*
 * Defines a Binder contract for dialog callbacks that each carry one int: a button code through
 * onClickButton, or an event code through onEvent. On the receiving side, Stub turns incoming
 * transactions back into calls on the implementing object. On the calling side, Proxy packs the
 * int into a parcel and sends it. asInterface chooses between the two: it returns the local object
 * when the binder lives in this process, and otherwise wraps the binder in a Proxy.
 */
package com.vivo.carlink.kit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DialogCallback extends IInterface {
    void onClickButton(int which) throws RemoteException;

    void onEvent(int which) throws RemoteException;

    abstract class Stub extends Binder implements DialogCallback {
        /**
         * The descriptor is written as the first token of every parcel and checked on receipt, so
         * both sides must use this exact string.
         */
        private static final String DESCRIPTOR = "com.vivo.carlink.kit.DialogCallback";
        static final int TRANSACTION_onClickButton = 1;
        static final int TRANSACTION_onEvent = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DialogCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            // If the binder belongs to this process, the Stub is returned directly and its calls
            // skip parcelling; a binder from another process, or one for a different interface,
            // gets a Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof DialogCallback)) {
                return new Proxy(binder);
            }
            return (DialogCallback) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int transactionCode, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (transactionCode) {
                // Codes 1 and 2 match the TRANSACTION constants used by Proxy; the int is read in
                // the same order Proxy wrote it.
                case 1:
                    // enforceInterface throws if the parcel's token is not this descriptor, so a
                    // parcel meant for another interface is never dispatched here.
                    data.enforceInterface(DESCRIPTOR);
                    onClickButton(data.readInt());
                    // Nothing is written to reply, because the proxy sends these calls one-way and
                    // expects no answer.
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    onEvent(data.readInt());
                    return true;
                // interface descriptor query
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(transactionCode, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements DialogCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onClickButton(int which) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(which);
                    // No reply parcel is needed, and remote
                    // exceptions do not come back to the caller.
                    this.mRemote.transact(TRANSACTION_onClickButton, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override
            public void onEvent(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    // The flag 1 is the value of IBinder.FLAG_ONEWAY, so this call is also
                    // one-way, like onClickButton.
                    this.mRemote.transact(TRANSACTION_onEvent, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
