/*
 * Decides whether incoming-message voice broadcasting should run, and switches the notification
 * listener and MsgBroadcastSwitchService on or off to match. switchMsgServiceByCondition reads the
 * global broadcast switch on a background thread, then checks car mode, screen casting and the
 * connected Bluetooth device's enabled records before starting or stopping the service.
 * setBroadcastDisable undoes this by revoking listener access and writing closed records. The
 * remaining helpers keep a two-bit privacy mask in preferences, open the system listener settings,
 * and enable or disable the listener and Bluetooth receiver components.
 */
package com.vivo.agent.msgreply;

import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.model.bean.MacBean;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.prefs.MultiProcessSpSettings;
import com.vivo.agent.base.util.AppVersionUtils;
import com.vivo.agent.base.util.PackageSecurityUtils;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.content.model.TWSAutoBroadcastModel;
import com.vivo.agent.content.model.TwsCommandModel;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.receiver.ImReplyBluetoothReceiver;
import com.vivo.agent.util.BluetoothUtils;
import com.vivo.agent.util.LogUtils2;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.regex.Pattern;

public class MessageReplyHelper {
    /**
     * Matches only strings made entirely of characters outside ASCII letters, digits and the CJK
     * unified ideograph range: "!!?" matches, but "a!" and "" do not, because + needs at least one
     * character.
     */
    private static String nonWordPatternText = "^[^a-z0-9A-Z\\u4e00-\\u9fa5]+$";//匹配所有非中文、非英文、非数字的字符串
    private static Pattern nonWordPattern = Pattern.compile(nonWordPatternText);


    /**
     * The stored value is only consulted by switchMsgServiceByCondition while screen casting is
     * on, so callers should re-run that method after changing it.
     */
    public static void setCarNetBroadcastEnable(boolean enable) {
        LogUtils2.d("IMReply:ImMsgUtil", "setCarNetBroadcastEnable: " + enable);
        AgentPreferences.putValue("sp_broadcast_settings", "carNetBroadcastEnable", enable);
    }

    /**
     * Returns false until setCarNetBroadcastEnable has been called at least once.
     */
    public static boolean isCarNetBroadcastEnable() {
        return (boolean) AgentPreferences.getValue("sp_broadcast_settings", "carNetBroadcastEnable", false);
    }

    /**
     * Tests one bit of the stored mask: type 0 is bit value 1 and type 1 is bit value 2, and any
     * other type yields false. With stored value 3 and type 1, flag is 2 and 3 & 2 == 2, so the
     * result is true.
     */
    public static boolean getPrivacyFlag(int pkgNameFlag) {
        boolean bool = false;
        int flagValue = 0;
        flagValue = (int) AgentPreferences.getDefaultValue("privacy_imreply_flag", flagValue);
        // A stored mask of 0, also the default when nothing was saved, means every type is off.
        if (flagValue != 0) {
            if (pkgNameFlag == 0) {
                int flag = 1 << pkgNameFlag;
                bool = (flagValue & flag) == flag;
            } else if (1 == pkgNameFlag) {
                int flag = 1 << pkgNameFlag;
                bool = (flagValue & flag) == flag;
            }
        }
        LogUtils2.d("IMReply:ImMsgUtil", "getPrivacyFlag type " + pkgNameFlag + ", value " + flagValue + ", flag " + bool);
        return bool;
    }

    /**
     * Only types 0 and 1 map to a bit; any other type leaves flag at 0 and nothing is written.
     */
    public static void setPrivacyFlag(int pkgNameFlag, boolean enabled) {
        int flag = 0;
        if (pkgNameFlag == 0 || 1 == pkgNameFlag) {
            flag = 1 << pkgNameFlag;
        }
        if (flag != 0) {
            // bit equals flag when enabling and 0 when disabling, so only the selected position
            // can change.
            int bit = (enabled ? ~0 : 0) & flag;

            int value = 0;
            value = (int) AgentPreferences.getDefaultValue("privacy_imreply_flag", value);
            // The selected bit is cleared, then bit is ORed back in, which leaves the other type
            // untouched. Stored 3, type 0, disabled: 3 & ~1 = 2, 2 | 0 = 2.
            value = (~flag) & value | bit;
            LogUtils2.d("IMReply:ImMsgUtil", "setPrivacyFlag type " + pkgNameFlag + ", flagValue " + value + ", flag " + enabled);
            AgentPreferences.commitDefaultValue("privacy_imreply_flag", value);
        }
    }

    /**
     * 开启或者关闭消息播报服务
     */
    public static void switchMsgServiceByCondition(final Context context) {
        if (context == null) {
            LogUtils2.d("IMReply:ImMsgUtil", "switchMsgServiceByCondition: context is null");
            return;
        }
        // The preference read and the whole decision below run on RxJava's shared single
        // background thread; nothing switches back to the main thread, so the service start and
        // stop calls also run there.
        Single.fromCallable(() -> isVoiceBroadcastEnable())
                .subscribeOn(Schedulers.single())
                .subscribe(isVoiceBroadcastEnable -> {
                    LogUtils2.d("IMReply:ImMsgUtil", "switchMsgServiceByCondition: isVoiceBroadcastEnable:" + isVoiceBroadcastEnable);
                    boolean needStartMsgService = false;
                    if (isVoiceBroadcastEnable) {

                        // Car-mode broadcasting counts only when both the drive mode switch and
                        // its broadcast switch are on.
                        boolean isCardModeOpen = ExecutorStatus.isDriveModeEnabled();  //汽车模式开关
                        boolean isCarModeBroadcastEnable = false;
                        if (isCardModeOpen && ExecutorStatus.isCarModeBroadcastEnabled(context)) {  //汽车播报开关
                            isCarModeBroadcastEnable = true;
                        }

                        boolean isCarNetCastScreenOn = ExecutorStatus.isCarNetworkingCastScreen(AgentApplication.getContext());  //投屏开关
                        boolean isCarNetBroadcastEnable = false;
                        if (isCarNetCastScreenOn && isCarNetBroadcastEnable()) { //投屏播报
                            isCarNetBroadcastEnable = true;
                        }

                        LogUtils2.d("IMReply:ImMsgUtil", "switchMsgServiceByCondition:"
                                + "isCarModeBroadcastEnable:" + isCarModeBroadcastEnable
                                + ";isCardModeOpen:" + isCardModeOpen
                                + ";isCarNetCastScreenOn:" + isCarNetCastScreenOn
                                + ";isCarNetBroadcastEnable:" + isCarNetBroadcastEnable);

                        // A car or cast-screen broadcast path needs only the privacy confirmation.
                        // Otherwise the decision falls to the Bluetooth records, and privacy
                        // confirmation is not checked.
                        if (isCarModeBroadcastEnable || isCarNetBroadcastEnable) {

                            if (MultiProcessSpSettings.isUserPrivacyConfirmed()) {  //驾驶模式播报用户隐私
                                needStartMsgService = true;
                            }
                        } else {
                            BluetoothDevice bluetoothDevice = BluetoothUtils.getCurrentDevice();//获取当前蓝牙设备对象
                            List<MacBean> broadcastBeans = null;
                            // With no connected device or an empty address, broadcastBeans stays
                            // null and the service is not needed.
                            if (bluetoothDevice != null && !TextUtils.isEmpty(bluetoothDevice.getAddress())) {
                                TWSAutoBroadcastModel twsAutoBroadcastModel = new TWSAutoBroadcastModel();
                                broadcastBeans = twsAutoBroadcastModel.getAutoBroadcastEnabledByMacSync(bluetoothDevice.getAddress());//指定mac地址的消息播报列表
                                LogUtils2.d("IMReply:ImMsgUtil", "startMsgSwitchService: needStartMsgService:" + "BroadcastBeans:" + broadcastBeans);
                            }
                            if (broadcastBeans != null && broadcastBeans.size() > 0) {
                                needStartMsgService = true;
                            }
                            // This broadcast is sent on the Bluetooth path whether or not any
                            // enabled record was found.
                            Intent intentBroadcast = new Intent("com.vivo.agent.action.CHECK_BROADCAST_SETTINGS");
                            ActivityLauncher.sendBroadcastSafely(AgentApplication.getContext(), intentBroadcast);
                        }
                        LogUtils2.d("IMReply:ImMsgUtil", "switchMsgServiceByCondition: " + "needStartMsgService:" + needStartMsgService);
                        if (needStartMsgService) {
                            // Listener access is granted directly when running as the fixed system
                            // package; otherwise NotiPermDialogActivity is launched so the user
                            // can grant it, and the service is still started without waiting for
                            // the answer.
                            if (!isNotificationListenerEnable(context)) {
                                if (PackageSecurityUtils.isCurrentPackage("com.vivo.base.agent")) {
                                    enableNotificationAccessibility(context);
                                } else {
                                    Intent intent = new Intent(AgentApplication.getContext(), NotiPermDialogActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent);
                                }
                            }
                            // The monitor component is enabled before the service starts, unless
                            // component switching is disabled.
                            enableNotificationMonitor(context);
                            ActivityLauncher.startServiceSafely(context, new Intent(MsgBroadcastSwitchService.START_ACTION)
                                    .setClass(context, MsgBroadcastSwitchService.class));
                        } else {
                            // Revoking access or disabling the component comes before stopping the
                            // service, matching the global-off branch below.
                            disableNotificationAccessibility(context);
                            context.stopService(new Intent(context, MsgBroadcastSwitchService.class));
                        }
                    } else {
                        disableNotificationAccessibility(context);
                        context.stopService(new Intent(context, MsgBroadcastSwitchService.class));
                    }
                }, throwable -> {
                    // On failure only listener access is revoked; the service is not stopped here.
                    LogUtils2.d("IMReply:ImMsgUtil", "switchMsgServiceByCondition: err:" + throwable.getMessage());
                    disableNotificationAccessibility(context);
                });
    }

    /**
     * Wraps the multi-process setting so it can be passed to Single.fromCallable.
     */
    private static Boolean isVoiceBroadcastEnable() throws Exception {
        return MultiProcessSpSettings.isVoiceBroadcastEnable();
    }

    /**
     * The user closed broadcasting from its notification: every broadcast is turned off.
     */
    public static void onCloseFromNotification() {
        setBroadcastDisable();
    }

    /**
     * 关闭所有播报
     */
    public static void setBroadcastDisable() {
        LogUtils2.d("IMReply:ImMsgUtil", "setBroadcastDisable");
        // Access is revoked synchronously on the caller's thread, before the background work that
        // updates the stored settings.
        disableNotificationAccessibility(AgentApplication.getContext());
        Single.fromCallable(() -> isCarModeBroadcastEnable())
                .subscribeOn(Schedulers.single())
                .subscribe(isCarModeBroadcastEnable -> {

                    // The car-mode switch is written only when it is currently on, which avoids a
                    // needless settings write.
                    if (isCarModeBroadcastEnable) {
                        //关闭车机播报
                        ExecutorStatus.setSettingsEnable("car_mode_broadcast_enable", false);

                    }
                    //关闭蓝牙播报
                    BluetoothDevice bluetoothDevice = BluetoothUtils.getCurrentDevice();
                    MacBean bluetoothMacBean = TwsCommandModel.getIdleTwsAutoBroadcastBean(bluetoothDevice);
                    LogUtils2.d("IMReply:ImMsgUtil", "setBroadcastDisable: " + bluetoothDevice);
                    // Both the current device and the bean returned for it must be non-null;
                    // otherwise no Bluetooth record is changed.
                    if (bluetoothDevice != null && bluetoothMacBean != null) {
                        bluetoothMacBean.setPkgName("com.tencent.mm");//微信
                        bluetoothMacBean.setOpen(false);
                        MacBean bluetoothMacBeanQQ = new MacBean();
                        bluetoothMacBeanQQ.setPkgName("com.tencent.mobileqq");//QQ
                        bluetoothMacBeanQQ.setOpen(false);
                        // The second record reuses the first record's local and remote MACs, so
                        // both closed records describe the same device pair, each for one of the
                        // two fixed package names.
                        bluetoothMacBeanQQ.setLocalMac(bluetoothMacBean.getLocalMac());
                        bluetoothMacBeanQQ.setRemoteMac(bluetoothMacBean.getRemoteMac());
                        // Each record is added or updated synchronously on the background thread,
                        // with open set to false.
                        DataManager.getInstance().addOrUpdateAutoBroadcastRecordSync(bluetoothMacBean);
                        DataManager.getInstance().addOrUpdateAutoBroadcastRecordSync(bluetoothMacBeanQQ);
                    }

                }, throwable -> {
                    LogUtils2.d("IMReply:ImMsgUtil", "startMsgSwitchService: err:" + throwable.getMessage());
                    disableNotificationAccessibility(AgentApplication.getContext());
                });
    }

    /**
     * Reads the car-mode broadcast switch through the application context so it can be used from
     * Single.fromCallable.
     */
    private static Boolean isCarModeBroadcastEnable() throws Exception {
        return ExecutorStatus.isCarModeBroadcastEnabled(AgentApplication.getContext());
    }


    /**
     * 打开消息播报设置
     */
    public static boolean openNotificationListenerSettings(Context context) {
        try {
            // First tries the per-listener detail screen, naming NotificationMonitorService by its
            // flattened component name; NEW_TASK lets a non-activity context start it.
            Intent intent = new Intent("android.settings.NOTIFICATION_LISTENER_DETAIL_SETTINGS");
            intent.putExtra("android.provider.extra.NOTIFICATION_LISTENER_COMPONENT_NAME",
                    new ComponentName(context.getPackageName(),
                            NotificationMonitorService.class.getCanonicalName()).flattenToString());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // If the detail action cannot be started, the fallback opens the Settings app's
            // notification access screen through an explicit component and fragment extra.
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName("com.android.settings",
                        "com.android.settings.Settings$NotificationAccessSettingsActivity");
                intent.setComponent(cn);
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                context.startActivity(intent);
                return true;
            } catch (Exception e1) {
                LogUtils2.e("IMReply:ImMsgUtil", "", e1);
            }
            // false is returned only when both launches have thrown.
            return false;
        }
    }

    /**
     * 判断通知读取权限
     */
    public static boolean isNotificationListenerEnable(Context context) {
        boolean enable = false;
        String packageName = context.getPackageName();
        // The secure setting holds the flattened component names of the enabled listeners; when it
        // is null, the result stays false.
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (flat != null) {
            // A plain substring check: the result is true when any enabled entry contains this
            // app's package name.
            enable = flat.contains(packageName);
        }
        LogUtils2.d("IMReply:ImMsgUtil", "isNotificationListenerEnable: " + enable);
        return enable;
    }

    /**
     * 启用系统应用通知读取权限
     */
    public static void enableNotificationAccessibility(Context context) {
        LogUtils2.d("IMReply:ImMsgUtil", "enableNotificationAccessibility: ");
        try {
            NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                ComponentName componentName = new ComponentName("com.vivo.base.agent", "com.vivo.agent.msgreply.NotificationMonitorService");
                // Granting listener access this way needs system privileges, so any exception,
                // such as a refused permission, is logged and ignored.
                manager.setNotificationListenerAccessGranted(componentName, true);
            }
        } catch (Exception e) {
            LogUtils2.e("IMReply:ImMsgUtil", "enableNotificationAccessibility: ", e);
        }
    }

    /**
     * 关闭通知读取权限
     */
    public static void disableNotificationAccessibility(Context context) {
        LogUtils2.d("IMReply:ImMsgUtil", "disableNotificationAccessibility: ");
        // Only the fixed system package can revoke the grant; any other package disables the
        // listener component instead, which is the reverse of enableNotificationMonitor.
        if (PackageSecurityUtils.isCurrentPackage("com.vivo.base.agent")) {
            LogUtils2.d("IMReply:ImMsgUtil", "disableNotificationAccessibility: system app");
            try {
                NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                ComponentName componentName = new ComponentName("com.vivo.base.agent", "com.vivo.agent.msgreply.NotificationMonitorService");
                manager.setNotificationListenerAccessGranted(componentName, false);
                // Automatic zen rules owned by the package are removed only when it no longer
                // holds notification policy access.
                if (!manager.isNotificationPolicyAccessGrantedForPackage(componentName.getPackageName())) {
                    manager.removeAutomaticZenRules(componentName.getPackageName());
                }
            } catch (Exception e) {
                LogUtils2.e("IMReply:ImMsgUtil", "disableNotificationAccessibility error ", e);
            }
        } else {
            AppVersionUtils.disableComponent(context, NotificationMonitorService.class.getName());
        }
    }

    /**
     * 开启通知监听
     */
    private static void enableNotificationMonitor(Context context) {
        // Component switching can be turned off globally, and in that case the component state is
        // left unchanged.
        if (!PackageSecurityUtils.isComponentSwitchDisabled()) {
            AppVersionUtils.enableComponent(context, NotificationMonitorService.class.getName());
        }
    }

    public static boolean isBtImReplyOpen() {
        //判断蓝牙播报是否开启
        BluetoothDevice bluetoothDevice = BluetoothUtils.getCurrentDevice();
        // Returns true only if the connected device has a non-empty address and at least one
        // enabled broadcast record for that MAC.
        if (bluetoothDevice != null && !TextUtils.isEmpty(bluetoothDevice.getAddress())) {
            List<MacBean> broadcastBeans = null;
            TWSAutoBroadcastModel twsAutoBroadcastModel = new TWSAutoBroadcastModel();
            broadcastBeans = twsAutoBroadcastModel.getAutoBroadcastEnabledByMacSync(bluetoothDevice.getAddress());//指定mac地址的消息播报列表
            LogUtils2.d("IMReply:ImMsgUtil", "btImReplyIsOpen: BroadcastBeans:" + broadcastBeans);
            if (broadcastBeans != null && broadcastBeans.size() > 0) {
                return true;
            }
        }
        return false;
    }

    public static void updateImReplyBluetoothReceiver(Context context) {
        // ImReplyBluetoothReceiver is enabled only while Bluetooth broadcasting is on, so the
        // receiver stays disabled when no device has an enabled record.
        if (MessageReplyHelper.isBtImReplyOpen()) {
            AppVersionUtils.enableComponent(context, ImReplyBluetoothReceiver.class.getName());
            LogUtils2.i("IMReply:ImMsgUtil", "enable ImReplyBluetoothReceiver");
        } else {
            AppVersionUtils.disableComponent(context, ImReplyBluetoothReceiver.class.getName());
            LogUtils2.i("IMReply:ImMsgUtil", "disable ImReplyBluetoothReceiver");
        }
    }
}
