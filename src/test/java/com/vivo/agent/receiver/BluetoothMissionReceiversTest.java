package com.vivo.agent.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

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

    /** A car added to smart lock, then smart lock switched off: the car's connection heard by the page leaves it off. */
    @Test
    public void smartLockSwitchedOffStaysOffThroughAConnectTheSettingsPageHears() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(car).setName("My car");
        shadowOf(car).setConnected(true);
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO);
        parcel.setDataPosition(0);
        shadowOf(car).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(car));
        SmartLockActivitySettings page = Robolectric.buildActivity(SmartLockActivitySettings.class,
                new Intent("com.vivo.intent.action.START_SMARTLOCK_ACTIVITY")).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CompoundButton smartLock = page.findViewById(R.id.bool_button);
        ComponentName agent = new ComponentName(app, SmartLockTrustAgent.class);
        assertTrue(smartLock.isChecked());
        smartLock.performClick();
        assertFalse(new LockPatternUtils(app).getEnabledTrustAgents(UserHandle.myUserId()).contains(agent));

        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        shadowOf(Looper.getMainLooper()).idle();
        // The page handles the broadcast 2 s after it came.
        Thread.sleep(2_500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(smartLock.isChecked());
        assertFalse(new LockPatternUtils(app).getEnabledTrustAgents(UserHandle.myUserId()).contains(agent));
    }
}
