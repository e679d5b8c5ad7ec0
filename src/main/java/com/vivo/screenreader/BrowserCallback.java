/*
 * Defines a binder callback that delivers events as a Bundle. The descriptor written as the token
 * and used for local lookup is the literal string in the proxy and the stub, not a DESCRIPTOR
 * field, so both processes must use that exact string. The call is synchronous: the proxy sends
 * transaction 1 with flag 0 and reads a reply, so an exception recorded by the receiver is
 * rethrown to the sender. A null Bundle is sent as a 0 marker, and a non-null one as a 1 marker
 * followed by its contents.
 */
package com.vivo.screenreader;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BrowserCallback extends IInterface {

    void onEvent(Bundle event) throws RemoteException;

    abstract class BrowserCallbackStub extends Binder implements BrowserCallback {

        private static class BrowserCallbackProxy implements BrowserCallback {

            /**
             * Fallback for calls whose transact reports false; getDefaultImpl reads it.
             */
            public static BrowserCallback defaultImpl;
            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            BrowserCallbackProxy(IBinder b) {
                remote = b;
            }

            public void onEvent(Bundle event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.browser.screenreader.IBrowserCallback");
                    if (event != null) {
                        // The marker lets the receiver tell null from an empty Bundle; for
                        // example, a null event writes only 0, while a non-null event writes 1 and
                        // then the Bundle.
                        data.writeInt(1);
                        event.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 waits for the receiver to finish and fill _reply.
                    boolean _status = remote.transact(1, data, _reply, 0);
                    if (!_status && BrowserCallback.BrowserCallbackStub.getDefaultImpl() != null) {
                        BrowserCallback.BrowserCallbackStub.getDefaultImpl().onEvent(event);
                        // The fallback path returns before readException, because no reply was
                        // written.
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
            }

        }

        public BrowserCallbackStub() {
            // Registers under the same literal string that asInterface queries, so a callback in
            // the same process is returned as itself.
            attachInterface(this, "com.vivo.browser.screenreader.IBrowserCallback");
        }

        public static BrowserCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.vivo.browser.screenreader.IBrowserCallback");
            if (iin != null && iin instanceof BrowserCallback) {
                return (BrowserCallback) iin;
            }
            return new BrowserCallback.BrowserCallbackStub.BrowserCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered in the else branch; any code other than that and 1
            // falls through to Binder.onTransact.
            if (code != INTERFACE_TRANSACTION) {
                if (code == 1) {
                    data.enforceInterface("com.vivo.browser.screenreader.IBrowserCallback");
                    Bundle _arg0;
                    // Mirrors the proxy's marker: nonzero means a Bundle follows and is rebuilt
                    // with Bundle.CREATOR, and 0 gives null.
                    if (0 != data.readInt()) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onEvent(_arg0);
                    // Written after onEvent returns normally, so the proxy's readException sees
                    // success.
                    reply.writeNoException();
                    return true;
                }
            } else {
                reply.writeString("com.vivo.browser.screenreader.IBrowserCallback");
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static BrowserCallback getDefaultImpl() {
            return BrowserCallback.BrowserCallbackStub.BrowserCallbackProxy.defaultImpl;
        }

    }

}
