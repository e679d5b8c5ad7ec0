/*
 * Keeps a foreground notification for message read-aloud and passes incoming status-bar
 * notifications to MessageReplyManager for the packages chosen for broadcast. A client binds
 * through the Messenger: message 33 carries a StatusBarNotification, and message 34 carries the
 * car-mode flag in arg1. refreshBroadcastPackages recomputes the package list and mode on the IO
 * scheduler from the connected Bluetooth device's stored settings and the drive-mode flags. It
 * then posts the notification on the main thread. broadcastPackages and broadcastMode are shared
 * between that background work and the main-thread handlers, and the content observers, call-state
 * listener and receiver re-trigger refreshes or clear and resume queued messages.
 */
package com.vivo.agent.msgreply;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.model.bean.MacBean;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.bluetooth.BluetoothTwsManager;
import com.vivo.agent.content.database.DatabaseProvider;
import com.vivo.agent.content.model.TWSAutoBroadcastModel;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.startchannelfactory.business.VoiceWakeupBusiness;
import com.vivo.agent.util.AudioHelper;
import com.vivo.agent.util.BluetoothUtils;
import com.vivo.agent.util.LogUtils2;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理消息广播,前台广播能力
 */
public class MsgBroadcastService extends Service implements EventDispatcher.ExecutionMutexListener {
    private final String logTag = "IMReply:MsgBroadcastService";

    /**
     * Seeded from BluetoothTwsManager in onCreate and overwritten by WearingStateReceiver on each
     * ear-status broadcast.
     */
    private volatile int earbudStatus = 0;

    /**
     * 当前广播的包名
     */
    private List<String> broadcastPackages = new ArrayList<>();
    /**
     * Holds the result of the last computeBroadcastPackages run, using the -1/0/1/2 codes
     * described there. It starts at -1, so buildBroadcastNotification returns null until a refresh
     * finds packages.
     */
    private int broadcastMode = -1;

    /**
     * Monitor for broadcastPackages. computeBroadcastPackages rewrites the list under it on an IO
     * thread, while handleStatusBarNotification reads it on the main thread.
     */
    private byte[] packagesLock = new byte[0];
    private NotificationManager notificationManager;
    /**
     * Set only by message 34 from the binding client. When true, an empty settings query still
     * enables com.tencent.mm, and each accepted notification also enables DisplayManager.
     */
    private boolean carModeOpen = false;

    private TelephonyManager telephonyManager;
    private CallStateListener callStateListener;
    private WearingStateReceiver wearingStateReceiver;

    /**
     * Binder returned from onBind. Its handler is created on the main thread that constructs the
     * service, so client messages are handled there one at a time.
     */
    private Messenger messenger = new Messenger(new MessageHandler(this));

    /**
     * The same id serves startForeground and the keyguard repost, so each post replaces the single
     * foreground notification.
     */
    private int notificationId = 17;

    /**
     * Collects refresh subscriptions so onDestroy can dispose them and no result is delivered
     * after the service is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Reaches the service only through a WeakReference, so queued messages do not keep a destroyed
     * service reachable. Messages arriving after it is collected are dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<MsgBroadcastService> serviceRef;

        MessageHandler(MsgBroadcastService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message message) {
            MsgBroadcastService service = null;
            if (serviceRef != null) {
                service = serviceRef.get();
            }

            // These codes match MSG_STATUS_BAR_NOTIFICATION (33) and MSG_CAR_NET_BROADCAST_ENABLE
            // (34) in MsgBroadcastSwitchService. Any other code falls to the default Handler
            // behaviour.
            switch (message.what) {
                case 33:
                    if (service != null) {
                        service.handleClientMessage(message.obj);
                    }
                    break;
                case 34:
                    if (service != null) {
                        service.updateCarMode(message.arg1);
                    }
                    break;
                default:
                    super.handleMessage(message);
            }

        }
    }

    /**
     * Only arg1 equal to 1 opens car mode. The refresh is needed because carModeOpen decides the
     * result when the settings query finds nothing.
     */
    private void updateCarMode(int enable) {
        carModeOpen = (enable == 1);
        refreshBroadcastPackages();
    }

    /**
     * Objects other than a StatusBarNotification, null included, are ignored.
     */
    private void handleClientMessage(Object obj) {
        LogUtils2.d(logTag, "Service had received message from client!");
        if (obj instanceof StatusBarNotification) {
            handleStatusBarNotification((StatusBarNotification) obj);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils2.d(logTag, "onBind: ");
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils2.d(logTag, "onCreate: ");

        // The channel must exist before initComponents triggers the first refresh, which can post
        // a foreground notification on Android O and later.
        createNotificationChannel2();

        earbudStatus = BluetoothTwsManager.initHandler().getCurrentEarbudStatus();
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        initComponents();
        registerObservers();

        AgentSessionInfo.setWakeTime(-1);
        AgentSessionInfo.setEndTime(-1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils2.d(logTag, "onStartCommand:" + intent);
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // only logged.
        return Service.START_STICKY;
    }

    private void initComponents() {
        telephonyManager = (TelephonyManager) AgentApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        callStateListener = new CallStateListener();
        registerPhoneListener();

        wearingStateReceiver = new WearingStateReceiver();
        registerWearingReceiver();

        IntentParserManager.getInstance();
        VoiceWakeupBusiness.getInstance();

        MessageReplyManager.getInstance().init(this);
        EventDispatcher.getInstance().registerMutexListener(this);

        // The first refresh runs after the listeners and MessageReplyManager are set up, so
        // forwarded notifications have somewhere to go.
        refreshBroadcastPackages();

        refreshWhiteList();
    }

    /**
     * Runs computeBroadcastPackages on the IO scheduler and hands the mode to
     * showForegroundNotification on the main thread; errors are only logged. Refreshes from
     * observers and message 34 can overlap, and each run overwrites the list in turn.
     */
    private void refreshBroadcastPackages() {
        disposables.add(Single.fromCallable(this::computeBroadcastPackages)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::showForegroundNotification,
                        this::onUpdateError
                ));
    }

    /**
     * Rebuilds broadcastPackages and broadcastMode and returns the mode: -1 none, 0 com.tencent.mm
     * only, 1 com.tencent.mobileqq only, 2 both. Car broadcast counts as enabled only when drive
     * mode is on and the car-mode broadcast setting is set. For example, if the device has only
     * com.tencent.mobileqq stored and car broadcast is enabled, the list becomes
     * [com.tencent.mobileqq, com.tencent.mm] with mode 2. Without car broadcast, the list stays as
     * stored and the mode is 1.
     */
    private Integer computeBroadcastPackages() throws Exception {
        ///1.查询autoBroadcastDatabases,得到配对的信息
        BluetoothDevice device = BluetoothUtils.getConnectedDevice();
        List<MacBean> pkgs = null;

        ///2.驾驶模式下判断是否开启了车机播报
        boolean isCardModeOpen = ExecutorStatus.isDriveModeEnabled();
        boolean isCarModeBroadcastEnable = false;
        if (isCardModeOpen && ExecutorStatus.isCarModeBroadcastEnabled(AgentApplication.getContext())) {
            isCarModeBroadcastEnable = true;
        }

        LogUtils2.d(logTag, "updateMsgBroadcastPkg:isCarModeBroadcastEnable:" + isCarModeBroadcastEnable + ";isCardModeOpen:" + isCardModeOpen + ";isCadModeBroadcastEnable:" + isCarModeBroadcastEnable);

        // With no connected device or an empty address, the query is skipped and pkgs stays null,
        // which leads to the empty branch below.
        if (device != null && !TextUtils.isEmpty(device.getAddress())) {
            pkgs = new TWSAutoBroadcastModel().getAutoBroadcastEnabledByMacSync(device.getAddress());
        }

        // -1: 无, 0: 微信, 1: QQ, 2: 微信和QQ
        int newBroadcastMode;
        // The list is cleared and refilled inside one locked block, so
        // handleStatusBarNotification, which takes the same lock, never sees it half built.
        synchronized (packagesLock) {
            broadcastPackages.clear();
            if (pkgs != null && pkgs.size() > 0) {
                for (MacBean macBean : pkgs) {
                    broadcastPackages.add(macBean.getPkgName());
                }

                // A single stored package other than the two named ones gives mode -1 while the
                // package stays in the list. Its notifications are still forwarded, but no
                // notification is shown.
                if(broadcastPackages.size() == 1){
                    if("com.tencent.mm".equals(broadcastPackages.get(0))){
                        newBroadcastMode = 0;
                    }else if("com.tencent.mobileqq".equals(broadcastPackages.get(0))){
                        if(isCarModeBroadcastEnable){
                            broadcastPackages.add("com.tencent.mm");
                            newBroadcastMode = 2;
                        }else{
                            newBroadcastMode = 1;
                        }
                    }else{
                        newBroadcastMode = -1;
                    }
                }else if(broadcastPackages.size() == 2){
                        newBroadcastMode = 2;
                }else{
                        if(isCarModeBroadcastEnable){
                            broadcastPackages.add("com.tencent.mm");
                            newBroadcastMode = 0;
                        }else{
                            newBroadcastMode = -1;
                        }
                }
            } else {
                ///当没有查询到时,如果支持车机播报,直接添加微信
                if (isCarModeBroadcastEnable || carModeOpen) {
                    broadcastPackages.add("com.tencent.mm");
                    newBroadcastMode = 0;
                } else {
                    newBroadcastMode = -1;
                }
            }
            broadcastMode = newBroadcastMode;
            LogUtils2.d(logTag, "updateMsgBroadcastPkg: msg pkgs:" + broadcastPackages);
        }
        return newBroadcastMode;
    }

    /**
     * Mode -1 yields a null notification, so startForeground is skipped and any foreground state
     * the service already had is left unchanged.
     */
    private void showForegroundNotification(Integer mode) throws Exception {
        Notification n = buildBroadcastNotification(true,mode.intValue());
        if (n != null) {
            startForeground(notificationId, n);
        }
    }

    /**
     * The list and mode keep whatever the failed run left, and no retry is scheduled.
     */
    private void onUpdateError(Throwable e) throws Exception {
        LogUtils2.d(logTag, "updateMsgBroadcastPkg err: " + e.getMessage());
    }

    /**
     * whiteListObserver calls the same MessageReplyManager method whenever the receive-list data
     * changes.
     */
    private void refreshWhiteList() {
        MessageReplyManager.getInstance().updateWhiteList();
    }

    private void createNotificationChannel2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // IMPORTANCE_LOW lets the ongoing notification appear without sound.
            NotificationChannel channel = new NotificationChannel(AgentApplication.channel,
                    "vivoagent", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Returns null for any mode outside 0, 1 and 2. Modes 0 and 1 name the single package in the
     * title, while mode 2 uses the generic title plus a tips line. The only action sends the
     * close-from-notification intent to MsgBroadcastSwitchService. Both callers in this class pass
     * isMultiWin as true, so the notification is ongoing.
     */
    public Notification buildBroadcastNotification(boolean isMultiWin,int mode) {
        //启动MsgService前台广播
        CharSequence title;
        LogUtils2.d(logTag, "getBroadcastNotification:" + mode);

        if(mode == 1){
            title = getString(R.string.msg_in_broadcasting_pkg, getString(R.string.msg_package_qq));
        }else if(mode == 0){
            title = getString(R.string.msg_in_broadcasting_pkg, getString(R.string.msg_package_wechat));
        }else if(mode == 2){
            title = getString(isMultiWin ? R.string.msg_in_broadcasting : R.string.msg_in_broadcasting);
        }else{
            return null;
        }

        Notification.Builder nBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nBuilder = new Notification.Builder(this, AgentApplication.getChannel());
        } else {
            nBuilder = new Notification.Builder(this);
        }

        Intent broadcastSwitchIntent = new Intent(MsgBroadcastSwitchService.CLOSE_FROM_NOTIFICATION_ACTION);
        broadcastSwitchIntent.setClass(this, MsgBroadcastSwitchService.class);
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 1 and refreshes its
        // contents. A mutability flag such as FLAG_IMMUTABLE is required for PendingIntents on
        // Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getService(this, 1, broadcastSwitchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        Bundle bundle = new Bundle();
        bundle.putInt("vivo.summaryIconRes", R.drawable.jovivoice_notification_title);//总结信息图标
        bundle.putBoolean("custom_force_show_notification_on_keyguard", true);//锁屏鉴权字段
        bundle.putBoolean("custom_ongoing_notification_on_keyguard", true);
        bundle.putBoolean("custom_always_expand", true);

        nBuilder
                .setContentTitle(title)
                .setOngoing(isMultiWin)
                .addAction(new Notification.Action.Builder(null, getString(R.string.setting_comfirm_close), pendingIntent).build())
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setDefaults(8)
                .setExtras(bundle);


        if (mode == 2) {
            nBuilder.setContentText(getString(R.string.msg_in_broadcasting_tips));
        }

        // Android rejects a notification built without a small icon, so one of the two is always
        // set.
        if (ActivityFlagUtil.isSvgIconEnabled()) {
            nBuilder.setSmallIcon(R.drawable.ic_jovivoice_notification_svg);//图标
        } else {
            nBuilder.setSmallIcon(R.drawable.ic_jovivoice_notification_icon);//图标
        }
        return nBuilder.build();
    }

    /**
     * notifyForDescendants is true, so changes under any child URI also fire. Callbacks run on the
     * main thread through the Handler each observer was created with.
     */
    private void registerObservers() {
        getApplicationContext().getContentResolver().registerContentObserver(DatabaseProvider.bluetoothAutoBroadcastUri, true,
                autoBroadcastObserver);
        getApplicationContext().getContentResolver().registerContentObserver(DatabaseProvider.autoBroadcastReceiveListUri, true,
                whiteListObserver);
        getApplicationContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("car_mode_broadcast_enable"), true,
                carModeObserver);
    }

    private void unregisterObservers() {
        getApplicationContext().getContentResolver().unregisterContentObserver(autoBroadcastObserver);
        getApplicationContext().getContentResolver().unregisterContentObserver(whiteListObserver);
        getApplicationContext().getContentResolver().unregisterContentObserver(carModeObserver);
    }

    @Override
    public void onDestroy() {
        LogUtils2.d(logTag, "onDestroy");


        // Observers and subscriptions are removed first so no refresh can call startForeground
        // during teardown. stopForeground(true) then also removes the notification.
        unregisterObservers();
        disposables.dispose();

        stopForeground(true);

        releaseResources();

        super.onDestroy();
    }

    /**
     * Called from onDestroy. If the current dialogue step is waiting for reply content, either as
     * a social.ask_input_content action or as a client.confirm whose slot intent is that value,
     * the command executor is reset with 0. The listeners and MessageReplyManager are released
     * after that.
     */
    public void releaseResources(){
        LocalSceneItem localSceneItem = EventDispatcher.getInstance().getCurrentVerticalPayload();
        if (localSceneItem != null && (
                "social.ask_input_content".equals(localSceneItem.getAction())
                        || ("client.confirm".equals(localSceneItem.getAction())
                        && localSceneItem.getSlot() != null
                        && "social.ask_input_content".equals(localSceneItem.getSlot().get("intent")))
        )
        ) {
            LogUtils2.d(logTag, "onDestroy: resetCommandExecutor");
            EventDispatcher.getInstance().resetCommandExecutor(0);
        }

        unregisterPhoneListener();
        unregisterWearingReceiver();
        EventDispatcher.getInstance().unregisterMutexListener();
        MessageReplyManager.getInstance().release();
    }

    /**
     * 会话结束后再次检测是否需要广播
     */
    @Override
    public void onMutexReleased(int delay, int releaseMode) {
        LogUtils2.d(logTag, "onMutexReleased: delay:" + delay + ";resetType:" + releaseMode
                + ";isWaitLock:" + IntentParserManager.getInstance().isWaitLock() + ", rebroadcast:" + MessageReplyManager.getInstance().isRebroadcast());
        // Nothing happens while the intent parser holds its wait lock, the phone is busy or chat
        // mode is on. In release mode 5, the current session is also stopped unless the foreground
        // activity is FullScreenInteractionActivity in a com.vivo.base.agent package; mode 15
        // drops data already read. A new read-out check then starts unless a rebroadcast is
        // pending, and the rebroadcast flag is cleared either way.
        if (!IntentParserManager.getInstance().isWaitLock() && !AudioHelper.isPhoneBusy(AgentApplication.getContext())
                && !ChatViewStatusManager.getInstance().isChatModelEnabled()) {
            //释放模式为重置会话时，重置会话，移除正在广播的消息
            if(releaseMode == 5) {
                ComponentName currentActivity = EventDispatcher.getInstance().getCurrentActivity();
                if (currentActivity == null || !currentActivity.getPackageName().contains("com.vivo.base.agent")
                        || !currentActivity.getClassName().contains("FullScreenInteractionActivity")) {
                    AgentServiceManager.getInstance().stopCurrentSession();
                }
                AgentServiceManager.getInstance().resetSession();
                MessageReplyManager.getInstance().removeMessageInBroadcast();
            }else if(releaseMode == 15){
                MessageReplyManager.getInstance().removeDataHadBroadcast();
            }
            if (!MessageReplyManager.getInstance().isRebroadcast()) {
                MessageReplyManager.getInstance().checkAndBroadcastMessage(true, false, 0);
            }
            MessageReplyManager.getInstance().clearRebroadcast();
        }
    }

    /**
     * Handles message 33 on the main thread, and chat mode drops the notification. Otherwise only
     * packages in broadcastPackages are queued, with DisplayManager enabled first in car mode. The
     * check and addMessage share the lock, so a concurrent refresh cannot swap the list between
     * them.
     */
    private void handleStatusBarNotification(StatusBarNotification notification) {
        if (!ChatViewStatusManager.getInstance().isChatModelEnabled()) {
            String packageName = notification.getPackageName();
            synchronized (packagesLock) {
                if (broadcastPackages.contains(packageName)) {
                    LogUtils2.d(logTag, "handleStatusBarNotification: " + (Looper.getMainLooper().getThread() == Thread.currentThread()));
                    if(carModeOpen){
                        DisplayManager.getInstance().setEnabled(true);
                    }
                    MessageReplyManager.getInstance().addMessage(notification);
                }
            }

        } else {
            LogUtils2.d(logTag, "handleStatusBarNotification: in chat mode");
        }
    }

    private void registerPhoneListener() {
        if (telephonyManager != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Passing LISTEN_NONE with the same listener object stops call-state updates that
     * registerPhoneListener started.
     */
    private void unregisterPhoneListener() {
        if (telephonyManager != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    private void registerWearingReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.vivo.tws.earstatus.change");
        filter.addAction("com.vivo.action.KEYGUARD_STATE_CHANGED");
        ActivityLauncher.registerReceiverWithFlags(this, wearingStateReceiver, filter,
                2);
    }

    private void unregisterWearingReceiver() {
        if (wearingStateReceiver != null) {
            ActivityLauncher.unregisterReceiverSafely(this, wearingStateReceiver);
        }
    }

    /**
     * An ear-status change stores the new status, and any status other than 1 clears every queued
     * message; a missing extra reads as 0 and also clears them. A keyguard change reposts the
     * notification for the current broadcastMode under the same id, replacing the shown one, and
     * mode -1 posts nothing.
     */
    public class WearingStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils2.d(logTag, "onReceive: " + intent);
            if (intent == null) {
                return;
            }
            if ("com.android.vivo.tws.earstatus.change".equals(intent.getAction())) {
                earbudStatus = intent.getIntExtra("current_earbud_status", 0);
                if (earbudStatus != 1) {
                    //停止广播
                    MessageReplyManager.getInstance().removeAllMessage();
                }
            } else if ("com.vivo.action.KEYGUARD_STATE_CHANGED".equals(intent.getAction())) {
                LogUtils2.d(logTag, "onReceive: Constant.LOCK_STATE_CHANGED lock");
                Notification notification = buildBroadcastNotification(true, broadcastMode);
                if (notification != null) {
                    notificationManager.notify(notificationId, notification);
                }
            }
        }
    }

    public class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            LogUtils2.d(logTag, "call state changed state: " + state);
            // An idle state restarts the read-out check with the same arguments onMutexReleased
            // uses. Ringing or off-hook reports recognize type 1 to SmartVoiceManager and removes
            // the message being read, so reading stops once a call rings or connects.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    MessageReplyManager.getInstance().checkAndBroadcastMessage(true, false, 0);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    SmartVoiceManager.getInstance().isSpeaking();
                    SmartVoiceManager.getInstance().onRecognizeType(1);
                    MessageReplyManager.getInstance().removeMessageInBroadcast();
            }
        }
    }

    /**
     * Stored settings for the device changed, so the package list, mode and notification are
     * recomputed.
     */
    private ContentObserver autoBroadcastObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshBroadcastPackages();
            LogUtils2.d(logTag, "mAutoBroadcastSettingObserver onChange: " + selfChange);
        }
    };

    /**
     * Recomputes the package list when the car_mode_broadcast_enable system setting changes.
     */
    private ContentObserver carModeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshBroadcastPackages();
            LogUtils2.d(logTag, "mCarModeBroadcastObserver onChange: " + selfChange);
        }
    };

    /**
     * Receive-list changes reload only the white list, not the broadcast packages.
     */
    private ContentObserver whiteListObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            MessageReplyManager.getInstance().updateWhiteList();
            LogUtils2.d(logTag, "mBroadcastWhiteListObserver onChange: " + selfChange);
        }
    };


}
