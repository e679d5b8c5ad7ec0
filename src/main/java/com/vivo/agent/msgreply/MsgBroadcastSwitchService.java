/*
 * Bridges status-bar notifications to MsgBroadcastService. onCreate binds that service and
 * subscribes to EventBus, and each StatusBarNotificationHolder event is sent over the bound
 * Messenger as message 33 once the flip-state and text filters pass. On connect it sends the
 * car-net broadcast setting as message 34, and on disconnect it clears the Messenger so sends
 * stop. Either close action stops this service, and onDestroy then releases the binding and the
 * EventBus registration.
 */
package com.vivo.agent.msgreply;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.devicestate.DeviceStateManager;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MsgBroadcastSwitchService extends Service {
    private final String logTag = "IMReply:MsgBroadcastSwitchService";

    public static String CLOSE_ACTION = "com.vivo.agent.action.MsgBroadcastSwitchService.close";
    /**
     * Sent by the close button of the notification that MsgBroadcastService builds.
     */
    public static String CLOSE_FROM_NOTIFICATION_ACTION = "com.vivo.agent.action.MsgBroadcastSwitchService.close_from_notification";
    public static String START_ACTION = "com.vivo.agent.action.MsgBroadcastSwitchService.start";
    public static String FROM_HEADSET_SETTING_ACTION = "com.vivo.agent.action.MsgBroadcastSwitchService.from_headset_setting";


    private Messenger serviceMessenger;
    /**
     * Written by the connection callbacks on the main thread and read on EventBus background
     * threads.
     */
    private volatile boolean msgServiceBound = false;
    /**
     * True only if bindServiceSafely reported success; onDestroy decides whether to unbind from
     * it.
     */
    private boolean msgServiceBindRequested = false;

    /**
     * These must equal the codes that MessageHandler in MsgBroadcastService switches on.
     */
    private final int MSG_STATUS_BAR_NOTIFICATION = 33;
    private final int MSG_CAR_NET_BROADCAST_ENABLE = 34;

    //用于过滤文本
    private List<String> filterTexts = new ArrayList<>(
            Arrays.asList("[语音通话]", "[語音通話]", "[Voice Call]", "[视频通话]", "[視訊通話]", "[Video Call]",
                    "请求添加你为朋友", "請求新增你為好友", "sent you a friend invitation",
                    "视频通话中", "視訊通話中", "Video call in progress",
                    "语音通话中", "語音通話中", "Voice call in use"));

    private ServiceConnection serviceConnection;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils2.d(logTag, "onCreate: ");
        serviceConnection = new ServiceConnectionImpl();
        bindMsgService();

        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils2.d(logTag, "onStartCommand:" + intent);
        // A null intent, as on a sticky restart, or any other action leaves the service running.
        // Only the notification path calls MessageReplyHelper.onCloseFromNotification before
        // stopping.
        if (intent != null && (CLOSE_ACTION.equals(intent.getAction())
                || CLOSE_FROM_NOTIFICATION_ACTION.equals(intent.getAction()))) {
            if (CLOSE_FROM_NOTIFICATION_ACTION.equals(intent.getAction())) {
                MessageReplyHelper.onCloseFromNotification();
            }
            stopSelf();
        }

        return Service.START_STICKY;
    }

    private void bindMsgService() {
        //提前启动Agent,用于Service常驻
        AgentServiceManager.getInstance().startService(AgentApplication.getContext());
        // BIND_AUTO_CREATE creates MsgBroadcastService if it is not already running; the agent
        // service is started just before.
        boolean serviceBound = ActivityLauncher.bindServiceSafely(this, new Intent(this, MsgBroadcastService.class), serviceConnection,
                BIND_AUTO_CREATE);
        msgServiceBindRequested = serviceBound;
        LogUtils2.d(logTag, "initMsgBroadcast: serviceBound:" + serviceBound);
    }


    /**
     * Delivered on a background thread. On a flip device with the screen off and no active
     * session, sending waits for the next device-state change and proceeds unless the switch type
     * is 1. The callback unregisters itself after that first change, so each such event sends at
     * most once. Otherwise it sends at once unless the flip state is 1.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleStatusBarNotificationEvent(StatusBarNotificationHolder holder) {
        boolean isSessionActive = AgentServiceManager.getInstance().isSessionActive();

        if (DeviceUtils.isFlip()
                && DeviceUtils.isScreenOff() && !isSessionActive) {
            DeviceUtils.registerFlipDeviceStateCallback(new DeviceStateManager.DeviceStateCallback() {
                @Override
                public void onDeviceStateChanged(android.hardware.devicestate.DeviceState deviceState) {
                    onStateChanged(deviceState.getIdentifier());
                }

                public void onStateChanged(int state) {
                    LogUtils2.i(logTag, "registerFlipDeviceStateCallback, onStateChanged: " + state);
                    LogUtils2.d(logTag, "handleStatusBarNotificationEvent when screen off hadMsgServiceBound:" + msgServiceBound + "  DisplayIDState: " + DeviceUtils.getSwitchType(state));
                    if (msgServiceBound && serviceMessenger != null && holder != null && (DeviceUtils.getSwitchType(state) != 1)) {
                        sendNotificationToService(holder);
                    }
                    DeviceUtils.unregisterFlipDeviceStateCallback(this);
                }
            });
        } else {
            LogUtils2.d(logTag, "handleStatusBarNotificationEvent: hadMsgServiceBound:" + msgServiceBound + "  DisplayIDState: " + DeviceUtils.getFlipState());

            if (msgServiceBound && serviceMessenger != null && holder != null && (DeviceUtils.getFlipState() != 1)) {
                sendNotificationToService(holder);
            }
        }
    }

    /**
     * The field is copied to a local so a disconnect that nulls it cannot cause a null dereference
     * between the check and the send. Missing notifications and filtered ticker text are dropped,
     * and a RemoteException is logged and the message lost.
     */
    private void sendNotificationToService(StatusBarNotificationHolder holder) {
        StatusBarNotification statusBarNotification = holder.getNotification();
        if (statusBarNotification != null) {
            Notification notification = statusBarNotification.getNotification();
            Messenger messenger = serviceMessenger;
            if (messenger != null && notification != null && !isFilterText(notification.tickerText)) {
                Message message = Message.obtain(null, MSG_STATUS_BAR_NOTIFICATION, statusBarNotification);
                try {
                    messenger.send(message);
                } catch (RemoteException e) {
                    LogUtils2.e(logTag, "", e);
                }
            }
        }
    }

    private void sendCarModeEnableMsg(boolean enable) {
        LogUtils2.d(logTag, "sendCarNetBroadcastEnableMsg: " + enable);
        if (serviceMessenger != null) {
            // arg1 carries 1 or 0, and updateCarMode in MsgBroadcastService treats only 1 as on.
            Message message = Message.obtain(null, MSG_CAR_NET_BROADCAST_ENABLE, enable ? 1 : 0, 0);
            try {
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                LogUtils2.e(logTag, "", e);
            }
        }
    }

    /**
     * Returns true when the text contains any filterTexts entry as a case-sensitive substring;
     * null or empty text is never filtered. For example, the ticker "[Video Call]" is dropped,
     * while "hello" is sent.
     */
    private boolean isFilterText(CharSequence text) {
        boolean filter = false;

        if (!TextUtils.isEmpty(text)) {
            for (String t : filterTexts) {
                if (text.toString().contains(t)) {
                    filter = true;
                    break;
                }
            }
        }
        LogUtils2.d(logTag, text + ";isFilterText: " + filter);
        return filter;
    }

    @Override
    public void onDestroy() {
        LogUtils2.d(logTag, "onDestroy: hadMsgServiceBound:" + msgServiceBound);
        if (msgServiceBindRequested) {
            // Unbinds whenever the bind call succeeded, even after a disconnect set the bound flag to false.
            ActivityLauncher.unbindServiceSafely(this, serviceConnection);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class ServiceConnectionImpl implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils2.d(logTag, "onServiceConnected: " + service);
            msgServiceBound = true;
            if (service != null) {
                serviceMessenger = new Messenger(service);
                sendCarModeEnableMsg(MessageReplyHelper.isCarNetBroadcastEnable());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils2.d(logTag, "onServiceDisconnected: ");
            // Both send paths check this flag or the Messenger, so notifications are dropped until
            // the next onServiceConnected.
            msgServiceBound = false;
            serviceMessenger = null;
        }
    }

}
