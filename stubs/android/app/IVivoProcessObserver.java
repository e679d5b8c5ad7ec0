// Stand-in for the vendor framework AIDL interface android.app.IVivoProcessObserver (not in android-all);
// the foreground-activity and process callbacks the vendor activity manager delivers.
package android.app;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVivoProcessObserver extends IInterface {
    void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities, String packageName,
            String processName, ComponentName activity) throws RemoteException;

    void onForegroundServicesChanged(int pid, int uid, int serviceTypes, String packageName, String processName)
            throws RemoteException;

    void onProcessCreated(int pid, int uid, String packageName, String processName) throws RemoteException;

    void onProcessDied(int pid, int uid, String packageName, String processName) throws RemoteException;

    abstract class Stub extends Binder implements IVivoProcessObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
