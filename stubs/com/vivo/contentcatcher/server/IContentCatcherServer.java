// Stand-in for the vendor AIDL interface com.vivo.contentcatcher.server.IContentCatcherServer
// (not served): the system content catcher service (action vivo.content.catcher.server) that
// reads the text on screen; it answers through the listener.
package com.vivo.contentcatcher.server;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import vivo.contentcatcher.TtsParameter;

public interface IContentCatcherServer extends IInterface {
    void grabWholePage(Bundle bundle, IContentCatcherListener listener) throws RemoteException;

    void findWidgetByWholePage(Bundle bundle, IContentCatcherListener listener) throws RemoteException;

    void queryWebViewInfo(IContentCatcherListener listener) throws RemoteException;

    void supportTtsBusiness(TtsParameter parameter, IContentCatcherListener listener) throws RemoteException;

    void supportTtsBusinessV2(Bundle bundle, IContentCatcherListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IContentCatcherServer {
        private static final String DESCRIPTOR = "com.vivo.contentcatcher.server.IContentCatcherServer";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IContentCatcherServer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IContentCatcherServer ? (IContentCatcherServer) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
