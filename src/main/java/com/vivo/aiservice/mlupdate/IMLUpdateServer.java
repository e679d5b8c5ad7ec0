/*
 * Binder interface for controlling an update job across processes. A caller turns an IBinder into
 * an IMLUpdateServer through Stub.asInterface and gets either the local object or a Proxy2. The
 * Proxy2 turns each call into a Parcel transaction, and the remote Stub.onTransact decodes that
 * parcel and calls the matching method on the implementation. Both sides must agree on the
 * transaction codes, the descriptor string and the order in which arguments are written. Start,
 * cancel, pause, resume and check are one-way and report back only through the MLUpdateCallback
 * binder passed with them, while query is the only blocking call and returns an MLUpdateResponse.
 */
package com.vivo.aiservice.mlupdate;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IMLUpdateServer extends android.os.IInterface {

    /**
     * Server-side base class: an implementation extends Stub and supplies the six methods, and the
     * Binder framework delivers incoming transactions to onTransact.
     */
    public static abstract class Stub extends android.os.Binder implements IMLUpdateServer {
        /**
         * Transaction codes shared by Proxy2 and onTransact; changing a value on only one side
         * makes calls land on the wrong method or fall through to super.onTransact.
         */
        static final int TRANSACTION_start = 1;
        static final int TRANSACTION_cancel = 2;
        static final int TRANSACTION_pause = 3;
        static final int TRANSACTION_resume = 4;
        static final int TRANSACTION_query = 5;
        static final int TRANSACTION_check = 6;

        /**
         * Returns null for a null binder. When the binder has a local interface registered under
         * the descriptor, that object itself is returned so calls skip parceling; otherwise a
         * Proxy2 wraps the remote binder.
         */
        public static IMLUpdateServer asInterface(android.os.IBinder binder) {
            if (binder == null) {
                return null;
            }
            android.os.IInterface iInterface = binder.queryLocalInterface("com.vivo.aiservice.mlupdate.IMLUpdateServer");
            if (iInterface != null && (iInterface instanceof IMLUpdateServer)) {
                return (IMLUpdateServer) iInterface;
            }
            return new Proxy2(binder);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.vivo.aiservice.mlupdate.IMLUpdateServer");
                    return true;
                case TRANSACTION_start: {
                    data.enforceInterface("com.vivo.aiservice.mlupdate.IMLUpdateServer");
                    // A zero flag yields a null request, matching a null argument on the calling
                    // side.
                    MLUpdateRequest _arg0 = (0 != data.readInt()) ? MLUpdateRequest.CREATOR.createFromParcel(data) : null;
                    MLUpdateCallback _arg1 = MLUpdateCallback.MLUpdateCallbackStub.asInterface(data.readStrongBinder());
                    // One-way call: nothing is written to reply, since the proxy sends it with
                    // FLAG_ONEWAY and passes no reply parcel.
                    this.startUpdate(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface("com.vivo.aiservice.mlupdate.IMLUpdateServer");
                    MLUpdateRequest _arg0 = (0 != data.readInt()) ? MLUpdateRequest.CREATOR.createFromParcel(data) : null;
                    MLUpdateCallback _arg1 = MLUpdateCallback.MLUpdateCallbackStub.asInterface(data.readStrongBinder());
                    this.cancelUpdate(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface("com.vivo.aiservice.mlupdate.IMLUpdateServer");
                    MLUpdateRequest _arg0 = (0 != data.readInt()) ? MLUpdateRequest.CREATOR.createFromParcel(data) : null;
                    MLUpdateCallback _arg1 = MLUpdateCallback.MLUpdateCallbackStub.asInterface(data.readStrongBinder());
                    this.pauseUpdate(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_resume: {
                    data.enforceInterface("com.vivo.aiservice.mlupdate.IMLUpdateServer");
                    MLUpdateRequest _arg0 = (0 != data.readInt()) ? MLUpdateRequest.CREATOR.createFromParcel(data) : null;
                    MLUpdateCallback _arg1 = MLUpdateCallback.MLUpdateCallbackStub.asInterface(data.readStrongBinder());
                    this.resumeUpdate(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_query: {
                    data.enforceInterface("com.vivo.aiservice.mlupdate.IMLUpdateServer");
                    MLUpdateRequest _arg0 = (0 != data.readInt()) ? MLUpdateRequest.CREATOR.createFromParcel(data) : null;
                    // The only case with a reply. writeNoException comes first so the proxy's
                    // readException finds the status, then a presence int and the response; for
                    // example, a null result is sent as just the int 0.
                    MLUpdateResponse _result = this.queryUpdate(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_check: {
                    data.enforceInterface("com.vivo.aiservice.mlupdate.IMLUpdateServer");
                    MLUpdateRequest _arg0 = (0 != data.readInt()) ? MLUpdateRequest.CREATOR.createFromParcel(data) : null;
                    MLUpdateCallback _arg1 = MLUpdateCallback.MLUpdateCallbackStub.asInterface(data.readStrongBinder());
                    this.checkUpdate(_arg0, _arg1);
                    return true;
                }
            }
            // Codes not listed here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side proxy holding the remote binder. Every method writes the descriptor token
         * first and recycles the parcels it obtained in a finally block, so they go back to the
         * pool even when transact throws RemoteException.
         */
        private static class Proxy2 implements IMLUpdateServer {
            private android.os.IBinder mRemote;

            Proxy2(android.os.IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void startUpdate(MLUpdateRequest _arg0, MLUpdateCallback _arg1) throws RemoteException {
                // Only a data parcel is obtained because one-way calls get no reply.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.aiservice.mlupdate.IMLUpdateServer");
                    if (_arg0 != null) {
                        _data.writeInt(1);
                        _arg0.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null callback is sent as a null binder so the stub still finds a binder
                    // slot to read.
                    _data.writeStrongBinder((_arg1 != null) ? _arg1.asBinder() : null);
                    // FLAG_ONEWAY with a null reply parcel makes this return without waiting for
                    // the server, so any outcome can only come back through the callback.
                    mRemote.transact(Stub.TRANSACTION_start, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void cancelUpdate(MLUpdateRequest _arg0, MLUpdateCallback _arg1) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.aiservice.mlupdate.IMLUpdateServer");
                    if (_arg0 != null) {
                        _data.writeInt(1);
                        _arg0.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((_arg1 != null) ? _arg1.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_cancel, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void pauseUpdate(MLUpdateRequest _arg0, MLUpdateCallback _arg1) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.aiservice.mlupdate.IMLUpdateServer");
                    if (_arg0 != null) {
                        _data.writeInt(1);
                        _arg0.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((_arg1 != null) ? _arg1.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_pause, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void resumeUpdate(MLUpdateRequest _arg0, MLUpdateCallback _arg1) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.aiservice.mlupdate.IMLUpdateServer");
                    if (_arg0 != null) {
                        _data.writeInt(1);
                        _arg0.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((_arg1 != null) ? _arg1.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_resume, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public MLUpdateResponse queryUpdate(MLUpdateRequest _arg0) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                // Stays null if the server reports no response.
                MLUpdateResponse _result = null;
                try {
                    _data.writeInterfaceToken("com.vivo.aiservice.mlupdate.IMLUpdateServer");
                    if (_arg0 != null) {
                        _data.writeInt(1);
                        _arg0.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking call; readException rethrows any exception the
                    // server reported before the result is read.
                    mRemote.transact(Stub.TRANSACTION_query, _data, _reply, 0);
                    _reply.readException();
                    // Mirrors the stub: a zero int means the server returned null.
                    if (0 != _reply.readInt()) {
                        _result = MLUpdateResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void checkUpdate(MLUpdateRequest _arg0, MLUpdateCallback _arg1) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.aiservice.mlupdate.IMLUpdateServer");
                    if (_arg0 != null) {
                        _data.writeInt(1);
                        _arg0.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((_arg1 != null) ? _arg1.asBinder() : null);
                    // Same one-way pattern as start; the check outcome, if any, arrives through
                    // the callback.
                    mRemote.transact(Stub.TRANSACTION_check, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * When called through Proxy2, the methods taking a callback return as soon as the transaction
     * is sent; only queryUpdate waits for the remote side.
     */
    void startUpdate(MLUpdateRequest request, MLUpdateCallback callback) throws android.os.RemoteException;

    void cancelUpdate(MLUpdateRequest request, MLUpdateCallback callback) throws android.os.RemoteException;

    void pauseUpdate(MLUpdateRequest request, MLUpdateCallback callback) throws android.os.RemoteException;

    void resumeUpdate(MLUpdateRequest request, MLUpdateCallback callback) throws android.os.RemoteException;

    MLUpdateResponse queryUpdate(MLUpdateRequest request) throws android.os.RemoteException;

    void checkUpdate(MLUpdateRequest request, MLUpdateCallback callback) throws android.os.RemoteException;
}
