/*
 * Decides when to offer smart unlock with Bluetooth devices, and shows the prompts. There are two
 * paths. In the first, matchSmartLockCondition looks for a connected car-kit device that is
 * missing from the saved address whitelist, and smartLockWake speaks a prompt and shows a select
 * card whose confirm action opens the smart-lock settings. In the second,
 * matchNewSmartLockCondition looks for any connected TWS device, and smartLockNewWake shows an add
 * card and raises a display counter that canShowTwsTips caps at two. The whitelist lives in the
 * private "smartlock" preferences, and two system settings report whether the feature is enabled
 * and connected.
 */
package com.vivo.agent.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.bluetooth.BluetoothDeviceManager;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.model.carddata.SelectCardData;
import com.vivo.agent.model.carddata.SmartLockCardData;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.view.activities.SmartLockActivitySettings;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SmartUnlockHelper {
    public static boolean sTrustAgentActive = false;
    public static String sTrustAgentTag = "";
    public static boolean sTrustAgentFlag = false;

    /**
     * 间接获取compoenent
     */
    public static ComponentName toComponentName(ResolveInfo info) {
        // Returns null when info or its serviceInfo is null, so only service resolutions produce a
        // component.
        return info != null && info.serviceInfo != null
                    ? new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name) : null;
    }

    public static Set<String> getSmartLockIds(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("smartlock", Context.MODE_PRIVATE);
        // The preference set is copied into a new HashSet so callers can change the result.
        // SharedPreferences does not allow changes to the set that getStringSet returns.
        return sharedPreferences != null ? new HashSet<>(getSmartLockIdsFromPrefs(sharedPreferences)) : null;
    }

    private static Set<String> getSmartLockIdsFromPrefs(SharedPreferences sharedPreferences) {
        // A missing key yields an empty set, so with nothing saved getSmartLockIds returns an
        // empty, non-null set.
        return sharedPreferences.getStringSet("smartlock_ids", Collections.emptySet());
    }

    public static boolean isTwsDevice(BluetoothDevice device) {
        boolean isTwsDevice = false;
        if (PermissionRequester.hasBluetoothConnectPermission()) {
            if (device != null) {
                LogUtils2.d("TrustAgentUtils", "the device class = " + (device.getBluetoothClass() != null ? device.getBluetoothClass().getDeviceClass() : "null") + ", name = " + device.getName());
                //判断设备是否为tws
                try {
                    // isTwsDevice and isTwsPlusDevice are not part of the public BluetoothDevice
                    // API, so they are looked up by reflection. If either one is missing,
                    // getMethod throws before any invoke, the exception is logged and the result
                    // stays false.
                    Class<?> clazz = Class.forName("android.bluetooth.BluetoothDevice");
                    Method isTwsMethod = clazz.getMethod("isTwsDevice");
                    Method isTwsPlusMethod = clazz.getMethod("isTwsPlusDevice");
                    LogUtils2.d("TrustAgentUtils", "the isTwsDevice is " + isTwsMethod + ", the isTwsPlusDevice is " + isTwsPlusMethod);
                    // The TWS check runs first, and the TWS-plus check runs only when the first
                    // returns false. Either one being true marks the device.
                    if (isTwsMethod != null && (Boolean) isTwsMethod.invoke(device)) {
                        isTwsDevice = true;
                    } else if (isTwsPlusMethod != null && (Boolean) isTwsPlusMethod.invoke(device)){
                        isTwsDevice = true;
                    }
                } catch (Exception e) {
                    LogUtils2.e("TrustAgentUtils", "Invoke method exception: ", e);
                }
            }
        } else {
            LogUtils2.w("TrustAgentUtils", "no bt connect permission!");
        }
        LogUtils2.d("TrustAgentUtils", "isTws = " + isTwsDevice);
        return isTwsDevice;
    }

    public static boolean canShowTwsTips() {
        int time = (int) AgentPreferences.getDefaultValue("smartlock_tws_tips_time", 0);
        LogUtils2.d("TrustAgentUtils", "canShowTwsTips time = " + time);
        // An unset counter reads as 0. Only the values 0 and 1 pass, so the tip can show at most
        // twice: after two smartLockNewWake calls the counter is 2 and this returns false.
        // Negative values also return false.
        return (time >= 0) && (time < 2);
    }

    private static void increaseTwsTipsTime() {
        int time = (int) AgentPreferences.getDefaultValue("smartlock_tws_tips_time", 0);
        // The pre-increment stores the new count, for example 0 becomes 1. The read and the write
        // are separate steps, not a single atomic update.
        AgentPreferences.putDefaultValue("smartlock_tws_tips_time", ++time);
    }

    public static void smartLockWake() {
        LogUtils2.v("TrustAgentUtils", "smartLockWake");
        final Context context = AgentApplication.getContext();
        DataReportUtil.getInstance().scheduleReport("020|001|02|032", null);
        String tips = context.getString(R.string.smartlock_tips);
        String checkText = context.getString(R.string.smartlock_confirm);
        String cancelTXt = context.getString(R.string.remind_next);
        // The tip is spoken first. The runnable is then registered against the confirm and cancel
        // texts, and the card is shown. The runnable runs only when the confirm choice is taken.
        EventDispatcher.getInstance().requestNlg(tips, true);
        EventDispatcher.getInstance().requestRunnableIntent(checkText, cancelTXt,
                new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> otherSrc = new HashMap<>();
                        otherSrc.put("source", "01");
                        DataReportUtil.getInstance().scheduleReport("022|000|01|032", otherSrc);
                        DataReportUtil.getInstance().scheduleReport("020|000|01|032", null);
                        Intent intent = new Intent(context, SmartLockActivitySettings.class);
                        // The intent names the activity class, and also carries the package and an
                        // action, so all three must match the target.
                        intent.setPackage("com.vivo.base.agent");
                        intent.setAction("com.vivo.intent.action.START_SMARTLOCK_ACTIVITY");
                        if (ActivityFlagUtil.shouldAddNewTaskFlag()) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        ActivityLauncher.startActivitySafely(context, intent);
                        //隐藏悬浮窗
                        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                    }
                });
        SelectCardData selectCardData = new SelectCardData(tips, cancelTXt, checkText);
        selectCardData.setSmartLock(true);
        EventDispatcher.getInstance().requestCardView(selectCardData);
    }

    public static void smartLockNewWake() {
        LogUtils2.v("TrustAgentUtils", "smartLockNewWake");
        final Context context = AgentApplication.getContext();
        DataReportUtil.getInstance().scheduleReport("020|001|02|032", null);
        String tips = context.getString(R.string.smartlock_first_tip);
        String checkText = context.getString(R.string.add);
        EventDispatcher.getInstance().requestNlg(tips, true);
        SmartLockCardData card = new SmartLockCardData(tips, checkText, context.getResources().getDrawable(R.drawable.bt_headset));
        card.setSmartLock(true);
        EventDispatcher.getInstance().requestCardView(card);
        // The counter rises every time this card is shown, whether or not the user acts on it,
        // which feeds the two-show limit in canShowTwsTips.
        increaseTwsTipsTime();
    }

    public static boolean matchSmartLockCondition() {
        LogUtils2.v("TrustAgentUtils", "matchSmartLockCondition");
        Context context = AgentApplication.getContext();
        // If either stored flag is true, the device loop is skipped and the result is false.
        boolean connectWithoutAgent = (boolean) AgentPreferences.getDefaultValue("smartlock_connect", false);
        boolean agentTip = (boolean) AgentPreferences.getDefaultValue("smartlock_tips_cancel", false);
        LogUtils2.v("TrustAgentUtils", "connectFlag is " + connectWithoutAgent);
        LogUtils2.v("TrustAgentUtils", "cancelTipFlag is " + agentTip);
        boolean connectFlag = connectWithoutAgent;
        boolean cancelTipFlag = agentTip;
        boolean matchFlag = false;
        if (PermissionRequester.hasBluetoothConnectPermission()) {
            // This lists bonded devices, whether or not they are connected. Connection is checked
            // for each device in the loop.
            Set<BluetoothDevice> bondedDevice = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            //获取白名单中的数据

            Set<String> deviceSet = getSmartLockIds(context);
            if (bondedDevice.size() > 0 && !connectFlag && !cancelTipFlag) {
                for (BluetoothDevice device : bondedDevice) {
                    // Despite its name, this local holds the car-kit check from
                    // BluetoothDeviceManager, not this class's reflective isTwsDevice.
                    boolean isTwsDevice = BluetoothDeviceManager.getInstance().isCarKit(device);
                    // A device matches only if it is a car kit, is currently connected and has an
                    // address missing from the whitelist. A null whitelist never matches. The loop
                    // does not break, but further matches do not change the result.
                    if (deviceSet != null && !deviceSet.contains(device.getAddress()) && isTwsDevice && device.isConnected()) {
                        matchFlag = true;
                    }
                }
            }
        } else {
            LogUtils2.w("TrustAgentUtils", "no bt connect permission!");
        }
        LogUtils2.v("TrustAgentUtils", "the match flag is " + matchFlag);
        return matchFlag;
    }

    public static boolean matchNewSmartLockCondition() {
        LogUtils2.v("TrustAgentUtils", "matchNewSmartLockCondition");
        boolean matchFlag = false;
        if (PermissionRequester.hasBluetoothConnectPermission()) {
            Set<BluetoothDevice> bondedDevice = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            if (bondedDevice.size() > 0) {
                for (BluetoothDevice device : bondedDevice) {
                    // Uses the reflective TWS check and stops at the first connected TWS device.
                    // Unlike the older path, no whitelist or preference flags are consulted.
                    if (isTwsDevice(device) && device.isConnected()) {
                        matchFlag = true;
                        break;
                    }
                }
            }
        } else {
            LogUtils2.w("TrustAgentUtils", "no bt connect permission!");
        }
        LogUtils2.v("TrustAgentUtils", "the match flag is " + matchFlag);
        return matchFlag;
    }

    public static boolean isEnableNewSmartLock() {
        // Reads the system setting smart_unlock_app, and a missing setting reads as 0. Only the
        // value 1 counts as enabled.
        int state = Settings.System.getInt(AgentApplication.getContext().getContentResolver(),"smart_unlock_app",0);
        LogUtils2.v("TrustAgentUtils", "isEnableNewSmartLock stateValue = " + state);
        return state == 1;
    }

    public static boolean isSmartLockConnected() {
        // Reads agent_smartlock_status with the same rule: a missing setting reads as 0, and only
        // 1 means connected.
        int state = Settings.System.getInt(AgentApplication.getContext().getContentResolver(),"agent_smartlock_status",0);
        LogUtils2.v("TrustAgentUtils", "isSmartLockConnected" + state);
        return state == 1;
    }
}
