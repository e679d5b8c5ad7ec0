package com.vivo.agent.executor.softwarelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;

import com.vivo.actor.IActorManagerService;
import com.vivo.actor.ISkillCallback;
import com.vivo.agent.executor.actor.ActorAccessibilityService;
import com.vivo.agent.service.AmServiceManager;
import com.vivo.agent.testing.BindRealServices;
import com.vivo.aiagent.aidl.IActivityControllerProxy;
import com.vivo.aiagent.aidl.ISoftwareLockService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * App lock bridge: while a skill is learned through the actor manager service, the
 * assistant's activity-controller proxy goes to the app lock service of com.vivo.daemonService
 * ("com.vivo.iqoosecure.action.SOFTWARE_LOCK_SERVICE", a stand-in here), which binds on the first
 * proxy; the service then asks the proxy about activity starts, and the end of learning takes it
 * back with a null proxy.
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

    @Rule
    public final BindRealServices systemBindsTheAppsOwnServices = new BindRealServices();

    @Test
    public void learningHandsTheProxyToTheAppLockServiceWhichAsksItAboutStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        shadowOf(app.getPackageManager()).installPackage(notes);
        LockService lockService = new LockService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.iqoosecure.action.SOFTWARE_LOCK_SERVICE").setPackage("com.vivo.daemonService"),
                new ComponentName("com.vivo.daemonService", "SoftwareLockService"), lockService);

        AmServiceManager.getInstance().call(s -> s.startSkillLearning(new ISkillCallback.SkillCallbackStub() {
            @Override
            public void onSkillLearning(String skill, int code) {
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        // The system connects the switched-on accessibility service.
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(ActorAccessibilityService.class).create().get(),
                "onServiceConnected");
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, lockService.proxies.size());
        IActivityControllerProxy proxy = lockService.proxies.get(0);
        // The assistant's own pages start as usual; the app opened while learning is held back.
        assertTrue(proxy.activityStarting(new Intent().setClassName(app, "Settings"), app.getPackageName()));
        assertFalse(proxy.activityStarting(new Intent(Intent.ACTION_MAIN)
                .setClassName("com.example.notes", "com.example.notes.MainActivity"), "com.example.notes"));

        AmServiceManager.getInstance().call(IActorManagerService::stopSkillLearning);
        assertEquals(2, lockService.proxies.size());
        assertNull(lockService.proxies.get(1));
    }
}
