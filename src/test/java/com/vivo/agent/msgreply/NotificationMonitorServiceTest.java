package com.vivo.agent.msgreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.vivo.agent.base.prefs.MultiProcessSpSettings;
import com.vivo.agent.testing.Privacy;
import com.vivo.agent.testing.StartedServices;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 50, message broadcast: the switch service is started while broadcasting is on (here car-mode
 * broadcast, checked again when an earphone links) and stopped when it is off; a posted IM
 * notification reaches the listener service and is handed on, as the switch service expects it,
 * in a StatusBarNotificationHolder event.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationMonitorServiceTest {
    private final List<StatusBarNotificationHolder> received = new ArrayList<>();

    @Subscribe
    public void onHolder(StatusBarNotificationHolder holder) {
        received.add(holder);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aPostedChatMessageIsPassedOnToTheSwitchService() {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle("Alice").setContentText("See you at six").build();
        StatusBarNotification sbn = new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 7, "tag",
                Process.myUid(), 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis());
        NotificationMonitorService service = Robolectric.setupService(NotificationMonitorService.class);

        service.onNotificationPosted(sbn);
        service.onNotificationPosted(null);

        assertEquals(1, received.size());
        assertSame(sbn, received.get(0).getNotification());
    }

    /** Waits for the next switch service intent that next() gives, skipping other services'. */
    private static Intent waitFor(Supplier<Intent> next) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Intent intent = next.get();
            if (intent == null) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            } else if (intent.getComponent() != null
                    && MsgBroadcastSwitchService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("the switch service was not started or stopped");
    }

    @Test
    public void anEarphoneLinkStartsTheSwitchServiceWhileCarBroadcastIsOnAndStopsItWhenBroadcastIsOff()
            throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), "drive_mode_enabled", 1);
        Settings.System.putInt(app.getContentResolver(), "car_mode_broadcast_enable", 1);
        Privacy.agree(null);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        Intent started = waitFor(() -> StartedServices.next());
        assertEquals(MsgBroadcastSwitchService.START_ACTION, started.getAction());

        MultiProcessSpSettings.setValueMultiProcess("voice_broadcast", false);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        waitFor(() -> shadowOf(app).getNextStoppedService());
    }
}
