// Stand-in for the vendor AIDL interface com.vivo.contentcatcher.server.IContentCatcherListener
// (not served): the content catcher service answers a catch request through onCallback.
package com.vivo.contentcatcher.server;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IContentCatcherListener extends IInterface {
    void onCallback(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IContentCatcherListener {
        private static final String DESCRIPTOR = "com.vivo.contentcatcher.server.IContentCatcherListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IContentCatcherListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IContentCatcherListener ? (IContentCatcherListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
