package com.vivo.agent.msgreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;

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
 * Job 50, message broadcast: its first hop. A posted IM notification reaches the listener service
 * and is handed on, as the switch service expects it, in a StatusBarNotificationHolder event.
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
}
