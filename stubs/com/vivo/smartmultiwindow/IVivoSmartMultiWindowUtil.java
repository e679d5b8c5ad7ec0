// Stand-in for the vendor AIDL interface IVivoSmartMultiWindowUtil (not served): the system's
// split-screen (smart multi-window) service.
package com.vivo.smartmultiwindow;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVivoSmartMultiWindowUtil extends IInterface {
    void exitSmartMultiWindow() throws RemoteException;

    void toggleSplitScreen() throws RemoteException;

    abstract class Stub extends Binder implements IVivoSmartMultiWindowUtil {
        private static final String DESCRIPTOR = "com.vivo.smartmultiwindow.IVivoSmartMultiWindowUtil";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVivoSmartMultiWindowUtil asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IVivoSmartMultiWindowUtil ? (IVivoSmartMultiWindowUtil) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
