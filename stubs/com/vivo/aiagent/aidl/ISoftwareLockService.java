// Stand-in for the vendor AIDL interface ISoftwareLockService (not served): the app lock service
// that takes the assistant's activity-controller proxy.
package com.vivo.aiagent.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISoftwareLockService extends IInterface {
    void setActivityControllerProxy(IActivityControllerProxy proxy) throws RemoteException;

    abstract class Stub extends Binder implements ISoftwareLockService {
        private static final String DESCRIPTOR = "com.vivo.aiagent.aidl.ISoftwareLockService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISoftwareLockService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISoftwareLockService ? (ISoftwareLockService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
