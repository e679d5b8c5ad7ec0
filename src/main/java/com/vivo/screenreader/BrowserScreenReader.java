/*
 * Defines a binder contract for registering a BrowserCallback with a remote screen-reader peer.
 * The proxy writes the callback as a binder and sends transaction 1 synchronously with flag 0, so
 * registration has finished on the other side when the call returns, and a reported exception is
 * rethrown. The stub's onTransact rewraps the received binder through
 * BrowserCallbackStub.asInterface before calling registerCallback. As in BrowserCallback, the
 * token is a literal descriptor string that must match on both sides.
 */
package com.vivo.screenreader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BrowserScreenReader extends IInterface {

    void registerCallback(BrowserCallback callback) throws RemoteException;

    abstract class BrowserScreenReaderStub extends Binder implements BrowserScreenReader {

        private static class BrowserScreenReaderProxy implements BrowserScreenReader {

            /**
             * Fallback for calls whose transact reports false; getDefaultImpl reads it.
             */
            public static BrowserScreenReader defaultImpl;
            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            BrowserScreenReaderProxy(IBinder b) {
                remote = b;
            }

            public void registerCallback(BrowserCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.browser.screenreader.IBrowserScreenReader");
                    // A null callback is sent as a null binder, and on the receiving side
                    // BrowserCallbackStub.asInterface turns it back into null.
                    IBinder iBinder = callback != null ? callback.asBinder() : null;
                    data.writeStrongBinder(iBinder);
                    // Flag 0 blocks until the peer has handled the registration and written its
                    // reply.
                    boolean _status = remote.transact(1, data, _reply, 0);
                    if (!_status && BrowserScreenReader.BrowserScreenReaderStub.getDefaultImpl() != null) {
                        BrowserScreenReader.BrowserScreenReaderStub.getDefaultImpl().registerCallback(callback);
                        // Returns before readException, because the fallback call leaves the reply
                        // parcel empty.
                        return;
                    }
                    // Rethrows any exception the peer recorded; after success the stub's
                    // writeNoException makes this a no-op.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
            }

        }

        public static BrowserScreenReader asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface("com.vivo.browser.screenreader.IBrowserScreenReader");
            if (iin != null && iin instanceof BrowserScreenReader) {
                return (BrowserScreenReader) iin;
            }
            // A new proxy is created for each call that finds no local implementation.
            return new BrowserScreenReader.BrowserScreenReaderStub.BrowserScreenReaderProxy(
                    iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != INTERFACE_TRANSACTION) {
                if (code == 1) {
                    data.enforceInterface("com.vivo.browser.screenreader.IBrowserScreenReader");
                    // The registered object is a local BrowserCallback when the binder lives in
                    // this process, otherwise a proxy whose onEvent calls go back across
                    // processes.
                    BrowserCallback _arg0 = BrowserCallback.BrowserCallbackStub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    // Written after registerCallback returns normally, so the caller's
                    // readException sees success.
                    reply.writeNoException();
                    return true;
                }
            } else {
                reply.writeString("com.vivo.browser.screenreader.IBrowserScreenReader");
                return true;
            }
            // Reached for any code other than 1 and the descriptor query.
            return super.onTransact(code, data, reply, flags);
        }

        public static BrowserScreenReader getDefaultImpl() {
            return BrowserScreenReader.BrowserScreenReaderStub.BrowserScreenReaderProxy.defaultImpl;
        }

    }

}
