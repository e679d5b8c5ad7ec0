package com.vivo.agent.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.UserHandle;
import android.widget.CompoundButton;

import com.android.internal.widget.LockPatternUtils;
import com.vivo.agent.R;
import com.vivo.agent.startchannelfactory.ChannelFactory;
import com.vivo.agent.trustagent.SmartLockTrustAgent;
import com.vivo.agent.view.activities.SmartLockActivitySettings;
import com.vivo.agent.testing.StartedServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Time-scene reminders and smart lock, Bluetooth side: the manifest receivers turn
 * a Bluetooth connection into the AgentService intent that starts the job.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMissionReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearStartServices() {
        // The services the app's own start launched are not part of the job.
        shadowOf(app).clearStartedServices();
    }

    private Intent nextService() {
        return StartedServices.next();
    }

    @Test
    public void bluetoothConnectStartsTheBluetoothMission() {
        new BTTimeSceneMissionReceiver().onReceive(app, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));

        Intent service = nextService();
        assertEquals("com.vivo.agent.action.remind_bluetooth_mission", service.getAction());
        assertEquals("com.vivo.agent.AgentService", service.getComponent().getClassName());
    }

    @Test
    public void bluetoothDisconnectStartsNoMission() {
        new BTTimeSceneMissionReceiver().onReceive(app, new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));

        assertNull(nextService());
    }

    @Test
    public void smartLockConnectCarriesTheDeviceNameAndDisconnectDropsTrust() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Band");
        SmartLockBluetoothReceiver receiver = new SmartLockBluetoothReceiver();

        Intent connected = new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        receiver.onReceive(app, connected);
        Intent service = nextService();
        assertEquals("com.vivo.intent.action.SMARTLOCK_CONNECT", service.getAction());
        assertEquals("Band", service.getStringExtra("smartlock_device"));

        receiver.onReceive(app, new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertEquals("com.vivo.intent.action.SMARTLOCK_DISCONNECT", nextService().getAction());
    }

    /** Smart lock switched on in its settings; the connect that follows enables its trust agent again. */
    @Test
    public void smartLockSwitchedOnKeepsItsTrustAgentThroughAConnect() {
        SmartLockActivitySettings page = Robolectric.buildActivity(SmartLockActivitySettings.class).setup().get();
        ((CompoundButton) page.findViewById(R.id.bool_button)).performClick();
        ComponentName agent = new ComponentName(app, SmartLockTrustAgent.class);
        assertTrue(new LockPatternUtils(app).getEnabledTrustAgents(UserHandle.myUserId()).contains(agent));

        shadowOf(app).clearStartedServices();
        ChannelFactory.createChannel("com.vivo.intent.action.SMARTLOCK_CONNECT");
        assertTrue(new LockPatternUtils(app).getEnabledTrustAgents(UserHandle.myUserId()).contains(agent));
        assertEquals(SmartLockTrustAgent.class.getName(), nextService().getComponent().getClassName());
    }
}
