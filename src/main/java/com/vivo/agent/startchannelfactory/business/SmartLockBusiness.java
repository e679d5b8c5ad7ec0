/*
 * Grants and revokes lock-screen trust for paired Bluetooth smart-lock devices through
 * SmartLockTrustAgent, gated by the "smartlock_pref" switch and skipped when SmartLockUtils
 * reports the newer smart-lock app installed. The singleton constructor registers two broadcast
 * receivers and runs startSmartLockService, which re-enables the trust agent, posts
 * START_TRUST_MSG and scans bonded devices. Bluetooth connection broadcasts (handled 2 seconds
 * later) and the SMARTLOCK_CONNECT/DISCONNECT intents of handleIntent end in connectSmartLock or
 * disconnectSmartLock. connectSmartLock posts a notification whose tap broadcasts remove_trust,
 * and arms a 10-second main-looper poll that revokes trust once no registered lock is connected.
 * State is shared through static SmartUnlockHelper flags that startTrustAgent reads to replay the
 * last connect.
 */
package com.vivo.agent.startchannelfactory.business;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.internal.widget.LockPatternUtils;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.CarBtUtils;
import com.vivo.agent.startchannelfactory.model.ChannelStatus;
import com.vivo.agent.startchannelfactory.business.base.BaseBusiness;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.trustagent.SmartLockTrustAgent;
import com.vivo.agent.util.LogUtils;
import com.vivo.agent.util.NotificationUtils;
import com.vivo.agent.util.SmartLockUtils;
import com.vivo.agent.util.SmartUnlockHelper;
import com.vivo.agent.view.activities.SmartLockActivitySettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 智能开锁
 */
public class SmartLockBusiness extends BaseBusiness {

    private static final String TAG = "SmartLockBusiness";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private volatile static SmartLockBusiness instance;

    /**
     * Handler message codes: CHECK_STATUS_MSG re-posts itself while a lock is connected,
     * START_TRUST_MSG is posted once by startSmartLockService.
     */
    private final int CHECK_STATUS_MSG = 1;
    private final int START_TRUST_MSG = 2;

    /**
     * Handles the remove_trust broadcast that the trust notification's PendingIntent sends,
     * turning a tap into disconnectSmartLock.
     */
    private BroadcastReceiver removeTrustReceiver;
    /**
     * Watches headset and ACL connection broadcasts and hands them to handleBluetoothStateChange
     * after a delay.
     */
    private BroadcastReceiver bluetoothReceiver;

    /**
     * 定时检查蓝牙连接状态，以及启动信任代理
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Re-arms itself 10 seconds later only while SmartUnlockHelper still reports a
                // connected lock, so the poll stops on its own after a disconnect; removeMessages
                // first keeps at most one check pending.
                case CHECK_STATUS_MSG:
                    checkBluetoothStatus();
                    if (SmartUnlockHelper.isSmartLockConnected()) {
                        handler.removeMessages(CHECK_STATUS_MSG);
                        handler.sendEmptyMessageDelayed(CHECK_STATUS_MSG, 10000);
                    }
                    break;
                // Arrives 400 ms after startSmartLockService starts the trust agent service.
                case START_TRUST_MSG:
                    startTrustAgent();
                    break;
            }
        }
    };

    /**
     * Runs once, from getInstance; the receivers are registered on the application context and
     * stay registered until release().
     */
    private SmartLockBusiness() {
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                LogUtils.d(TAG, "onReceive intent.getAction() = " + intent.getAction());
                // Gates apply in order: newer smart-lock app, settings screen in the foreground,
                // then the pref switch; any one of them drops the broadcast without work.
                if (SmartLockUtils.isNewSmartLockInstalled()) {
                    LogUtils.i(TAG, "SmartLock is new version");
                    return;
                }
                if (SmartLockActivitySettings.isForeground) {
                    LogUtils.i(TAG, "SmartLockActivitySettings is running");
                    return;
                }
                boolean switchBoot = (boolean) AgentPreferences.
                        getDefaultValue("smartlock_pref", false);
                if (!switchBoot) {
                    LogUtils.i(TAG, "smart lock switch is closing");
                    return;
                }
                // Only the three Bluetooth actions go further; remove_trust, though in this
                // receiver's filter, reaches no branch here and is acted on by
                // removeTrustReceiver.
                if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())
                        || BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())
                        || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                    // goAsync keeps the broadcast pending past onReceive; the task posted 2
                    // seconds later calls finish() once handleBluetoothStateChange returns.
                    final PendingResult pendingResult = goAsync();
                    TaskExecutor.getInstance()
                            .postNormalDelayed(() -> {
                                        handleBluetoothStateChange(intent);
                                        pendingResult.finish();
                                    }
                                    , 2000, TimeUnit.MILLISECONDS);
                }
            }
        };

        removeTrustReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.d(TAG, "onReceive intent.getAction() = " + intent.getAction());
                if ("com.vivo.agent.remove_trust".equals(intent.getAction())) {
                    disconnectSmartLock();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction("com.vivo.agent.remove_trust");
        // Registered with RECEIVER_EXPORTED, so broadcasts from outside the app process, such as
        // the notification's PendingIntent, are delivered.
        ActivityLauncher.registerReceiverWithFlags(AgentApplication.getContext(), bluetoothReceiver, filter, Context.RECEIVER_EXPORTED);

        IntentFilter removeTrustFilter = new IntentFilter();
        removeTrustFilter.addAction("com.vivo.agent.remove_trust");
        ActivityLauncher.registerReceiverWithFlags(AgentApplication.getContext(), removeTrustReceiver, removeTrustFilter, Context.RECEIVER_EXPORTED);

        // On first construction this re-enables the trust agent and performs an initial
        // bonded-device scan.
        startSmartLockService();
    }

    public static SmartLockBusiness getInstance() {
        if (instance == null) {
            synchronized (SmartLockBusiness.class) {
                if (instance == null) {
                    instance = new SmartLockBusiness();
                }
            }
        }
        return instance;
    }

    /**
     * Unregisters and revokes but leaves instance set, so a later getInstance returns this same
     * object without registering the receivers again.
     */
    public static void release() {
        synchronized (SmartLockBusiness.class) {
            if (instance != null) {
                instance.unregisterReceivers();
            }
        }
    }

    /**
     * Receivers are removed before trust is revoked, then the BaseBusiness callback is cleared.
     */
    private void unregisterReceivers() {
        ActivityLauncher.unregisterReceiverSafely(AgentApplication.getContext(), bluetoothReceiver);
        ActivityLauncher.unregisterReceiverSafely(AgentApplication.getContext(), removeTrustReceiver);
        disconnectSmartLock();
        clearCallback();
    }

    @Override
    public void handleIntent(Intent intent, ChannelStatus context) {
        // Session wake and end times are reset to -1 for every intent, whatever its action.
        AgentSessionInfo.setWakeTime(-1L);
        AgentSessionInfo.setEndTime(-1L);
        String action = intent.getAction();
        // A null action throws a NullPointerException in this String switch; unknown actions do
        // nothing.
        switch (action) {
            case "com.vivo.intent.action.SMARTLOCK_CONNECT":
                if (!SmartLockUtils.isNewSmartLockInstalled()) {
                    String deviceName = intent.getStringExtra("smartlock_device");
                    // Connects only when the named device is bonded, connected and registered; a
                    // bonded device with a matching name but an address outside the smart-lock id
                    // set is just logged.
                    if (isConnectedSmartLock(deviceName)) {
                        connectSmartLock(deviceName);
                    } else {
                        LogUtils.w(TAG, "smart lock device is not connected: " + deviceName);
                    }
                }
                break;

            case "com.vivo.intent.action.SMARTLOCK_DISCONNECT":
                if (!SmartLockUtils.isNewSmartLockInstalled()) {
                    disconnectSmartLock();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when some bonded device has its address in SmartUnlockHelper's smart-lock id
     * set, is connected, and has a name exactly equal to deviceName; an empty name, missing
     * permission, no adapter, a null id set or a null bonded set each give false.
     */
    private boolean isConnectedSmartLock(String deviceName) {
        if (TextUtils.isEmpty(deviceName) || !PermissionRequester.hasBluetoothConnectPermission()) {
            return false;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<String> smartLockIds = SmartUnlockHelper.getSmartLockIds(AgentApplication.getContext());
        if (adapter == null || smartLockIds == null) {
            return false;
        }
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        if (pairedDevices == null) {
            return false;
        }
        for (BluetoothDevice device : pairedDevices) {
            if (smartLockIds.contains(device.getAddress()) && device.isConnected()
                    && TextUtils.equals(deviceName, device.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the device in SmartUnlockHelper's static flags even when the switch is off, so
     * startTrustAgent can replay it; only with the switch on does it post the notification, grant
     * trust and arm the 10-second poll.
     */
    public void connectSmartLock(String deviceName) {
        LogUtils.v(TAG, "smartLockConnect:" + deviceName);
        boolean switchBoot = (boolean) AgentPreferences.
                getDefaultValue("smartlock_pref", false);
        LogUtils.v(TAG, "The flag is " + switchBoot);
        SmartUnlockHelper.sTrustAgentFlag = true;
        SmartUnlockHelper.sTrustAgentTag = deviceName;
        if (switchBoot) {
            NotificationManager manager = (NotificationManager)
                    AgentApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancel then notify under the same id 1002 replaces any earlier trust notification;
            // disconnectSmartLock cancels that same id.
            manager.cancel(1002);
            manager.notify(1002, buildTrustNotification());
            sendGrantTrust(deviceName);
            handler.removeMessages(CHECK_STATUS_MSG);
            handler.sendEmptyMessageDelayed(CHECK_STATUS_MSG, 10000);
        }
    }

    /**
     * Sets sTrustAgentActive, removes notification 1002, revokes trust and stops the status poll;
     * returns at once when the newer smart-lock app is installed. Reached from handleIntent,
     * removeTrustReceiver, the poll, device scans, startTrustAgent and release.
     */
    public void disconnectSmartLock() {
        if (SmartLockUtils.isNewSmartLockInstalled()) {
            LogUtils.d(TAG, "smartLockDisconnect, it is new smart lock");
            return;
        }

        LogUtils.v(TAG, "smartLockDisconnect");
        SmartUnlockHelper.sTrustAgentActive = true;
        NotificationManager manager = (NotificationManager) AgentApplication.getContext()
                .getSystemService(
                        Context.NOTIFICATION_SERVICE);
        manager.cancel(1002);
        SmartLockTrustAgent.revokeTrust(AgentApplication.getContext());
        handler.removeMessages(CHECK_STATUS_MSG);
    }

    private void sendGrantTrust(final String deviceName) {
        LogUtils.v(TAG, "sendGrantTrust" + deviceName);
        // The message passed with the grant is the trust_message resource formatted with
        // deviceName.
        String message = AgentApplication.getContext().getResources().
                getString(R.string.trust_message, deviceName);
        SmartLockTrustAgent.grantTrust(AgentApplication.getContext(), message, 0, false);
    }

    /**
     * Builds the trust notification; its PendingIntent is a one-shot, immutable broadcast of
     * remove_trust.
     */
    private Notification buildTrustNotification() {
        String contentTitle = AgentApplication.getContext().getResources().
                getString(R.string.app_name);
        String contentText = AgentApplication.getContext().getResources().
                getString(R.string.trust_notification);
        Intent intent = new Intent();
        intent.setAction("com.vivo.agent.remove_trust");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AgentApplication.getContext(), 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        return NotificationUtils.createNotification(AgentApplication.getContext(), contentTitle,
                contentText, pendingIntent);
    }

    /**
     * Entry point for outside callers; the newer-app test is done here because
     * checkBluetoothStatus has none of its own.
     */
    public void checkSmartLockIfNeeded() {
        if (SmartLockUtils.isNewSmartLockInstalled()) {
            return;
        }
        checkBluetoothStatus();
    }

    /**
     * Acts only while SmartUnlockHelper reports a lock connected: revokes trust when the bonded
     * set is empty, the id set is null, or no bonded device with a registered address is
     * connected. For example, two registered locks bonded but neither connected leave
     * blueToothConnect false and trust is revoked.
     */
    private void checkBluetoothStatus() {
        LogUtils.v(TAG, "checkSmartLockStatus");
        boolean blueToothConnect = false;
        if (!PermissionRequester.hasBluetoothConnectPermission()) {
            LogUtils.w(TAG, "no bt connect permission!");
            return;
        }
        if (SmartUnlockHelper.isSmartLockConnected()) {
            Set<BluetoothDevice> pairedDevice =
                    BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            Set<String> smartLockIds = SmartUnlockHelper.getSmartLockIds(
                    AgentApplication.getContext());
            if (pairedDevice.size() > 0 && smartLockIds != null) {
                for (BluetoothDevice device : pairedDevice) {
                    if (smartLockIds.contains(device.getAddress())
                            && device.isConnected()) {
                        blueToothConnect = true;
                    }
                }
                LogUtils.v(TAG, "the blueToothConnect " + blueToothConnect);
                if (!blueToothConnect) {
                    disconnectSmartLock();
                }
            } else {
                LogUtils.v(TAG, "The paried device is none");
                disconnectSmartLock();
            }
        }
    }

    /**
     * With the switch on, loads the car list, cycles the trust agent's enabled state, starts its
     * service, and scans bonded devices through scheduleDeviceCheck.
     */
    private void startSmartLockService() {

        if (SmartLockUtils.isNewSmartLockInstalled()) {
            LogUtils.d(TAG, "startSmartLockService it is new smart lock");
            return;
        }
        boolean switchBoot = (boolean) AgentPreferences.
                getDefaultValue("smartlock_pref", false);
        LogUtils.d(TAG, "startSmartLockService");
        if (switchBoot) {
            CarBtUtils.initCarList();
            /**
             * 先移除再添加信任代理，使其重新启用
             */
            LockPatternUtils lockPatternUtils = new LockPatternUtils(AgentApplication.getContext());
            List<ComponentName> trustAgents = lockPatternUtils.getEnabledTrustAgents(
                    UserHandle.myUserId());
            ComponentName componentName = new ComponentName(AgentApplication.getContext(),
                    "com.vivo.agent.trustagent.SmartLockTrustAgent");
            // With a null enabled-agent list the agent is neither cycled nor started and
            // START_TRUST_MSG is not posted, but the device scan below still runs.
            if (null != trustAgents) {
                trustAgents.remove(componentName);
                lockPatternUtils.setEnabledTrustAgents(trustAgents, UserHandle.myUserId());
                trustAgents.add(componentName);
                lockPatternUtils.setEnabledTrustAgents(trustAgents, UserHandle.myUserId());
                Intent intent = new Intent();
                intent.setClass(AgentApplication.getContext(), SmartLockTrustAgent.class);
                ActivityLauncher.startServiceSafely(AgentApplication.getContext(), intent);
                // START_TRUST_MSG fires 400 ms later on the main looper and runs startTrustAgent,
                // which replays the static flags.
                handler.sendEmptyMessageDelayed(START_TRUST_MSG, 400L);
            }
            scheduleDeviceCheck();
        }
    }

    /**
     * Reads EXTRA_STATE with default 0 and the broadcast's device, then calls scheduleDeviceCheck
     * once for each bonded device whose name equals that device's name, when the state is
     * connected or disconnected. A missing EXTRA_STATE gives 0, which equals STATE_DISCONNECTED,
     * so such a broadcast still qualifies; two bonded devices sharing the name trigger two scans.
     */
    private void handleBluetoothStateChange(Intent intent) {
        if (!PermissionRequester.hasBluetoothConnectPermission()) {
            LogUtils.w(TAG, "no bt connect permission!");
            return;
        }
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
        BluetoothDevice actionDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            if (TextUtils.equals(actionDevice.getName(), device.getName())
                    && (state == BluetoothProfile.STATE_CONNECTED
                    || state == BluetoothProfile.STATE_DISCONNECTED)) {
                scheduleDeviceCheck();
            }
        }
    }

    /**
     * Reads registered ids straight from the "smartlock" preferences key "smartlock_ids" and keeps
     * the bonded devices whose address is among them. With none, trust is revoked at once;
     * otherwise connectPairedDevices runs 1 second later on the matches.
     */
    private void scheduleDeviceCheck() {
        if (!PermissionRequester.hasBluetoothConnectPermission()) {
            LogUtils.w(TAG, "no bt connect permission!");
            return;
        }
        ArrayList<BluetoothDevice> matchingDevices = new ArrayList<>();
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        Set<String> smartLockIds = null;
        SharedPreferences sharedPreferences = AgentApplication.getContext()
                .getSharedPreferences("smartlock", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            Set<String> lockIds = sharedPreferences.getStringSet("smartlock_ids",
                    Collections.emptySet());
            if (lockIds != null) {
                // Copied because SharedPreferences does not allow the set it returns to be
                // changed.
                smartLockIds = new HashSet<>(lockIds);
            }
        }
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (smartLockIds != null && smartLockIds.contains(device.getAddress())) {
                    matchingDevices.add(device);
                }
            }
        }
        if (matchingDevices.size() == 0) {
            disconnectSmartLock();
        } else {
            TaskExecutor.getInstance().postNormalDelayed(() -> connectPairedDevices(matchingDevices)
                    , 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Calls connectSmartLock for each device still connected, in list order; with two connected
     * locks the later one ends up in sTrustAgentTag and its grant is made last.
     */
    private void connectPairedDevices(ArrayList<BluetoothDevice> devices) {
        for (int i = 0; i < devices.size(); i++) {
            BluetoothDevice device = devices.get(i);
            if (device.isConnected()) {
                connectSmartLock(device.getName());
            }
        }
    }

    /**
     * Revokes trust first, then, if sTrustAgentFlag was set by connectSmartLock, grants trust
     * again for sTrustAgentTag and clears the flag; otherwise, if sTrustAgentActive is set,
     * revokes again and clears that flag.
     */
    private void startTrustAgent() {
        LogUtils.d(TAG, "startTrustAgent connectFlag" + SmartUnlockHelper.sTrustAgentFlag);
        LogUtils.d(TAG, "startTrustAgent disconnectFlag" + SmartUnlockHelper.sTrustAgentActive);
        disconnectSmartLock();

        if (SmartUnlockHelper.sTrustAgentFlag) {
            connectSmartLock(SmartUnlockHelper.sTrustAgentTag);
            SmartUnlockHelper.sTrustAgentFlag = false;
        } else if (SmartUnlockHelper.sTrustAgentActive) {
            disconnectSmartLock();
            SmartUnlockHelper.sTrustAgentActive = false;
        }
    }
}
