package com.vivo.agent.msgreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Supplier;

import com.vivo.agent.R;
import com.vivo.agent.base.prefs.MultiProcessSpSettings;
import com.vivo.agent.business.autobroadcast.activities.AutoBroadcastReceiveListActivity;
import com.vivo.agent.business.autobroadcast.model.AutoBroadcastReceiveViewModel;
import com.vivo.agent.business.autobroadcast.model.ReceiveBean;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.testing.BindRealServices;
import com.vivo.agent.testing.Privacy;
import com.vivo.agent.testing.ShadowNotificationListenerGrant;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.testing.StartedServices;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;
import com.vivo.agent.view.activities.HeadsetSettingsActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

/**
 * Message broadcast: the switch service is started while broadcasting is on (here car-mode
 * broadcast, checked again when an earphone links) and stopped when it is off; a posted IM
 * notification reaches the listener service and is handed on, as the switch service expects it,
 * in a StatusBarNotificationHolder event.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationMonitorServiceTest {
    @Rule
    public final BindRealServices systemBindsTheAppsOwnServices = new BindRealServices();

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
        StatusBarNotification sbn = weChatMessage();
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

    /** Alice's WeChat message "See you at six". */
    static StatusBarNotification weChatMessage() {
        return weChatMessage("See you at six");
    }

    /** Alice's WeChat message with this text (her chat's notification). */
    static StatusBarNotification weChatMessage(String text) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle("Alice").setContentText(text).build();
        return new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 7, "tag",
                Process.myUid(), 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis());
    }

    /** The TWS earphone links and is worn; the switch service its link starts runs. */
    static ServiceController<MsgBroadcastSwitchService> wearEarphone(Application app) throws InterruptedException {
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        Intent start = waitFor(() -> StartedServices.next());
        ServiceController<MsgBroadcastSwitchService> broadcastSwitch =
                Robolectric.buildService(MsgBroadcastSwitchService.class, start).create().startCommand(0, 1);
        app.sendBroadcast(new Intent("com.android.vivo.tws.earstatus.change").putExtra("current_earbud_status", 1));
        shadowOf(Looper.getMainLooper()).idle();
        return broadcastSwitch;
    }

    /** Waits up to 30 s for the condition while the main looper's clock moves on. */
    static void waitWhileTimePasses(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * From the app's start: once a spoken exchange has ended the assistant gives up
     * the audio focus, and a WeChat message is read aloud to the worn earphone (car-mode broadcast
     * reads WeChat).
     */
    @Test
    public void afterASpokenExchangeFocusIsGivenUpAndAWeChatMessageIsReadAloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), "drive_mode_enabled", 1);
        Settings.System.putInt(app.getContentResolver(), "car_mode_broadcast_enable", 1);
        try (SpeechStart speech = SpeechStart.start()) {
            speech.asr.answerAfter(32_000).answer("use the 24 hour clock").nlu("{\"sessionId\":\"s-24\","
                    + "\"sceneList\":[{\"action\":\"setting.date_format\",\"executable\":\"0\",\"screenLock\":\"1\","
                    + "\"slot\":{\"date_format\":\"24\"}}]}");
            speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 1);
            SpeechStart.waitFor(() -> speech.statuses.contains(31));
            EventDispatcher.getInstance().requestNlg("the clock now shows 24 hours", true);
            AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            waitWhileTimePasses(() -> speech.statuses.contains(18)
                    && shadowOf(audio).getLastAbandonedAudioFocusListener() != null);
            assertTrue(speech.statuses.contains(18));
            assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusListener());

            wearEarphone(app);
            readAloudThenAsked(app, speech);
        }
    }

    /**
     * From the headset page, a TWS earphone linked: WeChat broadcast turned on there (privacy agreed)
     * grants the app's own notification listener with no hand grant, so the switch is still on when the page comes
     * back; a contact added from its receive-list row is read aloud when they message while the earphone is worn.
     */
    @Test
    @Config(shadows = ShadowNotificationListenerGrant.class)
    public void weChatBroadcastTurnedOnOnTheHeadsetPageReadsAnEnabledContactsMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Installed as a system app, as on the phone (else the headset page shows its illegal-install dialog).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // Bluetooth is on and the earphone linked.
        BluetoothDevice earphone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(earphone).setConnected(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(earphone));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        try (SpeechStart speech = SpeechStart.start()) {
            ActivityController<HeadsetSettingsActivity> headset = Robolectric.buildActivity(HeadsetSettingsActivity.class).setup();
            Preference weChat = headset.get().findPreference("wechat_broadcast");
            weChat.getOnPreferenceChangeListener().onPreferenceChange(weChat, true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            NotificationManager notifications = app.getSystemService(NotificationManager.class);
            ComponentName listener = new ComponentName(app, NotificationMonitorService.class);
            waitWhileTimePasses(() -> notifications.isNotificationListenerAccessGranted(listener));
            assertTrue(notifications.isNotificationListenerAccessGranted(listener));

            headset.pause().resume();
            Preference receiveList = headset.get().findPreference("wechat_receive");
            waitWhileTimePasses(receiveList::isEnabled);
            assertTrue(((CheckBoxPreference) headset.get().findPreference("wechat_broadcast")).isChecked());
            headset.get().onPreferenceClick(receiveList);
            AutoBroadcastReceiveListActivity contacts = Robolectric.buildActivity(AutoBroadcastReceiveListActivity.class,
                    shadowOf(headset.get()).getNextStartedActivity()).setup().get();
            new ViewModelProvider(contacts).get(AutoBroadcastReceiveViewModel.class)
                    .addReceiver(new ReceiveBean("com.tencent.mm", "Alice", "category_friend"), 1);

            ServiceController<MsgBroadcastSwitchService> broadcastSwitch = wearEarphone(app);
            readAloudThenAsked(app, speech);
            broadcastSwitch.destroy();
        }
    }

    /** Two headsets are paired and only the second is connected: the headset page's title names the connected one. */
    @Test
    public void theHeadsetPageTitleNamesTheConnectedHeadsetNotAnotherPairedOne() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        BluetoothDevice paired = headset("00:11:22:33:44:55", "Old Buds");
        BluetoothDevice connected = headset("00:11:22:33:44:66", "New Buds");
        shadowOf(connected).setConnected(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(paired, connected)));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);

        HeadsetSettingsActivity page = Robolectric.buildActivity(HeadsetSettingsActivity.class).setup().get();

        assertEquals(app.getString(R.string.tws_headset_settings, "New Buds"), page.getTitleTextView().getText().toString());
    }

    /** A paired headset (audio device class) with this address and name. */
    private static BluetoothDevice headset(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
        parcel.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        return device;
    }

    /**
     * Alice's WeChat message is posted and read aloud; the reply question follows, and the speech
     * service stops only once it has been spoken (the class's other tests run after that).
     */
    private static void readAloudThenAsked(Application app, SpeechStart speech) throws Exception {
        Robolectric.setupService(NotificationMonitorService.class).onNotificationPosted(weChatMessage());
        waitWhileTimePasses(() -> speech.tts.forms.stream().anyMatch(form -> form.contains("text=Message from Alice:See you at six")));
        assertTrue(speech.tts.forms.toString(), speech.tts.forms.stream().anyMatch(form -> form.contains("text=Message from Alice:See you at six")));
        String ask = "text=" + app.getString(R.string.request_message_reply) + "&";
        waitWhileTimePasses(() -> speech.tts.forms.stream().anyMatch(form -> form.startsWith(ask))
                && !SmartVoiceManager.getInstance().isAgentRunning());
    }
}
