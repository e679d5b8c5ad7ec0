// Stand-in for the vendor framework's foreground-activity observer interface
// (vivo.contentcatcher.IActivityObserver, not served). The framework calls it on each activity
// resume/pause; nothing calls it here.
package vivo.contentcatcher;

import android.content.ComponentName;
import android.os.Binder;

public interface IActivityObserver {
    void activityResumed(int pid, int uid, ComponentName activity);

    void activityPaused(int pid, int uid, ComponentName activity);

    abstract class ActivityObserverStub extends Binder implements IActivityObserver {
    }
}
