package com.vivo.agent.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.vivo.agent.executor.CommandManagerService;
import com.vivo.agent.privacy.PrivacyChangeReceiver;
import com.vivo.agent.receiver.BTTimeSceneMissionReceiver;
import com.vivo.vipc.databus.BusConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * App startup in the actor manager service's process: Android starts the Application in
 * the process the manifest gives CommandManagerService, and there onCreate sets up the data bus and
 * the components that process switches, without the main process's start. Robolectric runs one
 * process, the main one; the test starts the Application again under that process's name, the
 * name the app reads, as Android does when the service's process starts. That process registers
 * its own privacy receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class AmServiceProcessTest {

    @Test
    public void theActorServiceProcessRunsItsOwnSetup() throws Exception {
        AgentApplication app = (AgentApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        PackageManager pm = app.getPackageManager();
        String process = pm.getServiceInfo(new ComponentName(app, CommandManagerService.class), 0).processName;
        assertEquals(app.getPackageName() + ":amservice", process);
        ComponentName btReceiver = new ComponentName(app, BTTimeSceneMissionReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(btReceiver));
        assertFalse(BusConfig.isInitialized());
        shadowOf(app).clearStartedServices();
        long privacyReceivers = privacyReceivers(app);

        ShadowApplication.setProcessName(process);
        app.onCreate();

        // The component states are set off the main thread.
        for (int i = 0; i < 3000 && pm.getComponentEnabledSetting(btReceiver)
                == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(btReceiver));
        assertTrue(BusConfig.isInitialized());
        // The actor service's process hears consent changes through a privacy receiver of its own.
        assertEquals(privacyReceivers + 1, privacyReceivers(app));
        // None of the main process's start: the speech engine service is not started there.
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static long privacyReceivers(AgentApplication app) {
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.broadcastReceiver instanceof PrivacyChangeReceiver).count();
    }
}
