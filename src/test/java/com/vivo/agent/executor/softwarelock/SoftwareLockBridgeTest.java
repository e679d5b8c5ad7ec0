package com.vivo.agent.executor.softwarelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.vivo.aiagent.aidl.IActivityControllerProxy;
import com.vivo.aiagent.aidl.ISoftwareLockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 37, app lock bridge: the assistant's activity-controller proxy goes to the app lock service
 * of com.vivo.daemonService ("com.vivo.iqoosecure.action.SOFTWARE_LOCK_SERVICE", a stand-in here),
 * which binds on the first proxy; the service then asks the proxy about activity starts, and a
 * null proxy takes it back.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftwareLockBridgeTest {

    /** Stand-in app lock service: keeps every proxy it is given. */
    private static final class LockService extends ISoftwareLockService.Stub {
        final List<IActivityControllerProxy> proxies = new ArrayList<>();

        @Override
        public void setActivityControllerProxy(IActivityControllerProxy proxy) {
            proxies.add(proxy);
        }
    }

    /** A proxy that lets every start through except those of one package. */
    private static final class Controller extends IActivityControllerProxy.Stub {
        @Override public boolean activityStarting(Intent intent, String pkg) { return !"com.example.locked".equals(pkg); }
        @Override public boolean activityResuming(String pkg) { return true; }
        @Override public boolean appCrashed(String p, int pid, String s, String l, long t, String st) { return true; }
        @Override public int appEarlyNotResponding(String p, int pid, String a) { return 0; }
        @Override public int appNotResponding(String p, int pid, String s) { return 0; }
        @Override public int systemNotResponding(String msg) { return 0; }
    }

    @Test
    public void theProxyReachesTheAppLockServiceWhichAsksItAboutStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockService lockService = new LockService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.iqoosecure.action.SOFTWARE_LOCK_SERVICE").setPackage("com.vivo.daemonService"),
                new ComponentName("com.vivo.daemonService", "SoftwareLockService"), lockService);
        Controller controller = new Controller();

        SoftwareLockManager.getInstance().setActivityController(controller);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, lockService.proxies.size());
        assertSame(controller, lockService.proxies.get(0));
        assertFalse(lockService.proxies.get(0).activityStarting(new Intent(), "com.example.locked"));

        SoftwareLockManager.getInstance().setActivityController(null);
        assertEquals(2, lockService.proxies.size());
        assertNull(lockService.proxies.get(1));
    }
}
