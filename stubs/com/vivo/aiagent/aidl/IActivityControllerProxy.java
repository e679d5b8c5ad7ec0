// Stand-in for the vendor AIDL interface IActivityControllerProxy (not served): the activity
// controller calls the app lock service forwards to the assistant.
package com.vivo.aiagent.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IActivityControllerProxy extends IInterface {
    boolean activityStarting(Intent intent, String pkg) throws RemoteException;

    boolean activityResuming(String pkg) throws RemoteException;

    boolean appCrashed(String processName, int pid, String shortMsg, String longMsg, long timeMillis,
                       String stackTrace) throws RemoteException;

    int appEarlyNotResponding(String processName, int pid, String annotation) throws RemoteException;

    int appNotResponding(String processName, int pid, String processStats) throws RemoteException;

    int systemNotResponding(String msg) throws RemoteException;

    abstract class Stub extends Binder implements IActivityControllerProxy {
        private static final String DESCRIPTOR = "com.vivo.aiagent.aidl.IActivityControllerProxy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IActivityControllerProxy asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IActivityControllerProxy ? (IActivityControllerProxy) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
