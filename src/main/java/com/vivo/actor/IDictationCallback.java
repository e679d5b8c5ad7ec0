/*
 * Defines a binder callback that delivers a dictation text together with an int result. Unlike the
 * one-way actor service calls, this call is synchronous. The proxy sends transaction 1 with flag
 * 0, waits for a reply parcel, and readException rethrows any exception the receiving stub
 * reported. Stub.asInterface chooses between the local object and a proxy, and setDefaultImpl
 * installs one process-wide fallback for transactions that report false.
 */
package com.vivo.actor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDictationCallback extends IInterface {

    void onDictationResult(String text, int i) throws RemoteException;

    abstract class DictationCallbackStub extends Binder implements IDictationCallback {

        /**
         * The single transaction code, shared by the proxy's transact and the check in onTransact.
         */
        static final int TRANSACTION_onDictationResult = 1;

        private static class DictationCallbackProxy implements IDictationCallback {

            /**
             * Process-wide fallback, written only through setDefaultImpl and read through
             * getDefaultImpl.
             */
            public static IDictationCallback defaultImpl;
            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            DictationCallbackProxy(IBinder b) {
                remote = b;
            }

            public void onDictationResult(String text, int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                // A reply parcel is needed because the call is synchronous; both parcels are
                // recycled in the finally block whichever path is taken.
                Parcel _reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(text);
                    data.writeInt(result);
                    // Flag 0 blocks the caller until the receiver's onTransact returns and has
                    // filled _reply.
                    boolean _status = remote.transact(1, data, _reply, 0);
                    if (!_status && IDictationCallback.DictationCallbackStub.getDefaultImpl() != null) {
                        IDictationCallback.DictationCallbackStub.getDefaultImpl().onDictationResult(text, result);
                        // The return skips readException, because the reply parcel was never
                        // filled when the fallback handled the call.
                        return;
                    }
                    // Rethrows an exception recorded in the reply; after a successful call the
                    // stub's writeNoException makes this a no-op.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
            }

        }

        public DictationCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDictationCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDictationCallback) {
                return (IDictationCallback) iin;
            }
            return new IDictationCallback.DictationCallbackStub.DictationCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes other than the single transaction go to Binder.onTransact.
            if (code != TRANSACTION_onDictationResult) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String _arg0 = data.readString();
            int _arg1 = data.readInt();
            this.onDictationResult(_arg0, _arg1);
            // Written only after onDictationResult returns normally, so the proxy's readException
            // finds a success marker; if the callback throws, this line is skipped and the
            // exception leaves onTransact.
            reply.writeNoException();
            return true;
        }

        /**
         * Can be set once: any call made after a default is stored throws IllegalStateException,
         * even a call with null. A null argument on the first call returns false and leaves the
         * slot empty, so it can still be set later.
         */
        public static boolean setDefaultImpl(IDictationCallback imp) {
            if (DictationCallbackStub.DictationCallbackProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (imp != null) {
                DictationCallbackStub.DictationCallbackProxy.defaultImpl = imp;
                return true;
            } else {
                return false;
            }
        }

        public static IDictationCallback getDefaultImpl() {
            return DictationCallbackProxy.defaultImpl;
        }

    }

    String DESCRIPTOR = "com.vivo.actor.IDictationCallback";

}
