// Stand-in for the vendor TWS earphone service's AIDL interface (com.android.tws.aidl.IVivoTws,
// not served). No earphone service exists here: asInterface gives null for a null binder and
// otherwise a proxy that throws RemoteException.
package com.android.tws.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVivoTws extends IInterface {
    int getLeftBattery() throws RemoteException;

    int getRightBattery() throws RemoteException;

    abstract class Stub {
        public static IVivoTws asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return new IVivoTws() {
                public int getLeftBattery() throws RemoteException {
                    throw new RemoteException("no TWS service");
                }

                public int getRightBattery() throws RemoteException {
                    throw new RemoteException("no TWS service");
                }

                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
