/*
 * Turns a JSON IntentCommand into a device action, such as flipping a system switch, opening a
 * page in one of two payment apps, or finishing a confirmation or numbered choice, and reports the
 * result through EventDispatcher. handleCommand is the entry point. A "confirm" or "number" key in
 * the payload resumes a dialogue whose topic an earlier call left in currentController, chooseType
 * and appList. Otherwise "operation" and "controller" select a switch case. Launch helpers start
 * an intent or service, record the chosen app through saveDefaultApp and send the reply. The
 * silence key paths block for up to a second on sensorLock, and split screen can reply from a
 * ServiceConnection callback.
 */
package com.vivo.agent.executor.handler;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.IntentWrapper;
import com.vivo.actor.sdk.Response;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.app.MultiUserManager;
import com.vivo.agent.base.app.CustomManager;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.incallvoicectl.VoiceControlUtils;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.intentparser.appselector.AppSelectorManager;
import com.vivo.agent.intentparser.message.SIMInfoCache;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.SelectCardData;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.report.CardParams;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.AppStateUtils;
import com.vivo.agent.util.ExecutionWaiter;
import com.vivo.agent.util.FlashlightSettingUtil;
import com.vivo.agent.util.IntentUtils;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.WeChatAppletLauncher;
import com.vivo.smartmultiwindow.IVivoSmartMultiWindowUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnOffControlSettingHandler extends AbsSettingHandler {

    /**
     * Candidate packages for the numbered choice card. The payment-style cases replace it with a
     * fresh two-entry list, sorted by AppSelectorManager.MyComparator. A later "number" payload
     * reads it back with a 1-based index, so the order fixed at sort time decides which app is
     * entry 1 and which is entry 2.
     */
    List<String> appList = new ArrayList<String>();
    /**
     * Written by updateNightModeState before the color manager callback is registered.
     * NightModeCallback.invoke runs later and reads the requested state from here, because that
     * callback receives only the manager instance and no on/off flag.
     */
    private boolean nightModeEnabled;
    /**
     * currentController records which controller asked the user a question: a confirm card, an
     * install card or a choice card. The following "confirm" or "number" payload is routed by this
     * value. chooseType separates the two choice cards: "appchoose" when both apps are enabled and
     * the user picks one to launch, and "installchoose" when neither is enabled and the user picks
     * one to install.
     */
    private String currentController, chooseType;
    /**
     * Reply text for the current request. It starts as the command's NLG text and is often
     * replaced by a string resource. It is a field because switchFlashlight and
     * waitAndNotifyMultiWindow also read or overwrite it, and the second of these can run later
     * from the service callback.
     */
    private String nlgText;
    /**
     * Package names compared with the user's choice, the stored default and the foreground app.
     * The same literals are also written inline in several helpers and in sendWechatCommand, so
     * changing these fields alone does not change every comparison.
     */
    private final String alipayPackage = "com.eg.android.AlipayGphone";
    private final String wechatPackage = "com.tencent.mm";
    /**
     * Fetched again from getSharedPreferences before each use. It carries nothing between calls,
     * and every read or write goes to the same private file named by settingsActionInfoName.
     */
    private SharedPreferences settingsPrefs;
    /**
     * Preference keys under which saveDefaultApp stores the last package used for each feature.
     * The literal values are the keys on disk, so renaming one would orphan choices saved earlier
     * and bring the choice card back.
     */
    private final String scanKey = "sacn", moneyKey = "money", receiveMoneyKey = "receive_money";
    private final String remainingKey = "remaining", billKey = "bill", cardBagKey = "card_bag";
    private final String boardingCodeKey = "boarding_code";
    /**
     * Private preferences file. Besides the per-feature default apps it holds the
     * is_not_disturb_comfirm and is_super_saving_comfirm flags. Once either flag is true, the
     * matching confirmation card is skipped on later on requests.
     */
    private final String settingsActionInfoName = "app_settings_action_info";
    /**
     * Flashlight requests are refused with nosupport while isAppForeground reports this package in
     * front.
     */
    private final String cameraPackage = "com.android.camera";
    /**
     * Set to true at the start of each flashlight request, and only switchFlashlight sets it to
     * false. handleCommand then uses it to choose between display-only text and spoken text, and
     * passes it to disappearMinFloatWindow when no car display is connected.
     */
    private boolean flashlightOn;
    /**
     * Assigned from the binder in onServiceConnected and used only inside that callback to request
     * the split screen toggle.
     */
    private IVivoSmartMultiWindowUtil multiWindowUtil;
    /**
     * Obtained through the "statusbar" system service name in toggleSplitScreen, then used as the
     * target of the reflective toggleSplitScreen call.
     */
    private StatusBarManager statusBarManager;
    //静音按键相关
    private final String SILENCE_KEY_SUPPORT_PROP = "persist.vivo.sensor.silencekey.support";
    private final String SETTINGS_PACKAGE = "com.android.settings";
    private final String SOUND_SETTINGS_ACTIVITY = "com.android.settings.Settings$SoundSettingsActivity";
    /**
     * Sensor type passed to getDefaultSensor with the wake-up flag set. The first value of its
     * events is read as the silence key position.
     */
    private final int SILENCE_KEY_SENSOR_TYPE = 33171002;
    private SensorManager sensorManager;
    /**
     * Monitor shared by waitForSensorEvent, which waits on it, and sensorListener, which writes
     * silenceKeyValue and calls notifyAll while holding it.
     */
    private final Object sensorLock = new Object();
    /**
     * Last silence key reading. The value 1 selects the "closed" texts in handleSilenceKey and
     * handleSilenceKeyVibrate. Any other value, including the initial -1, selects the "opened"
     * texts.
     */
    private int silenceKeyValue = -1;
    /**
     * One-shot listener. It stores the reading, wakes the waiter and unregisters itself, so only
     * the first event after registration counts. Each silence key request registers it again in
     * waitForSensorEvent.
     */
    private volatile SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            synchronized (sensorLock) {
                // The sensor reports a float, and the cast truncates toward zero: 1.0f becomes 1,
                // 0.9f becomes 0, and -0.5f becomes 0.
                silenceKeyValue = (int) event.values[0];
                sensorLock.notifyAll();
                // Unregistering here also sets sensorManager to null. The handler's own
                // unregisterSensorListener call at the end of the request then does nothing.
                unregisterSensorListener();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    /**
     * Finishes the split screen path started by bindMultiWindowService. On connect it asks the
     * remote service to toggle split screen. waitAndNotifyMultiWindow then sends the reply, and
     * the connection is unbound so the next request binds again.
     */
    private ServiceConnection multiWindowConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            multiWindowUtil = IVivoSmartMultiWindowUtil.Stub.asInterface(service);
            if (multiWindowUtil != null) {
                try {
                    multiWindowUtil.toggleSplitScreen();
                } catch (RemoteException e) {
                    LogUtils2.error("SwitchHandler", "", e);
                }
            }
            // This call sends the reply even when asInterface returned null or the remote call
            // threw. It first sleeps 500 ms on whatever thread delivers this callback.
            waitAndNotifyMultiWindow();
            unbindMultiWindowService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * The context goes to AbsSettingHandler, which supplies the appContext used throughout this
     * class.
     */
    public OnOffControlSettingHandler(Context context){
        super(context);
    }

    /**
     * Parses the message with Gson and takes one of four routes. A payload with "confirm" answers
     * a confirmation card, a payload with "number" answers a choice card, any other non-null
     * payload is a fresh command, and a null payload is reported as nlu_data_error. Replies come
     * in two styles: dispatchResponse with a built Response, or separate requestNlg,
     * requestDisplay and requestCardView calls followed by onRespone. Many branches hand the reply
     * to a helper, and the helper then sends it.
     */
    @Override
    public void handleCommand(String message) {
        LogUtils2.info("SwitchHandler", "HandleCommand: " + message);
        String fromTag = null;
        String sessionId = null;
        String callingPkg = null;
        // Gson maps the JSON onto IntentCommand. The payload map obtained from it is the same map
        // that sendWechatCommand later modifies in place.
        IntentCommand icommand = new Gson().fromJson(message, IntentCommand.class);

        LogUtils2.debug("SwitchHandler", "HandleCommand: icommand:" + new Gson().toJson(icommand));
        Map<String, String> payLoad = icommand.getPayload();
        String intent = icommand.getIntent();
        // An empty callingPkg marks a request that did not name a calling package. It decides
        // whether a do_not_disturb acceptance is remembered, whether permissionListener is
        // attached to the Bluetooth permission request, and whether the silence key fallback
        // replies success or failure.
        if (payLoad != null) {
            sessionId = payLoad.get("sessionId");
            fromTag = payLoad.get("from");
            callingPkg = payLoad.get("callingPkg");
        }
        // Confirmation route. The topic comes from currentController, which the case that showed
        // the card had set. "1" means accepted and any other value means declined.
        if (payLoad != null && payLoad.containsKey("confirm")) {
            String confirm = payLoad.get("confirm");
            // An accepted do_not_disturb is remembered only when callingPkg is empty, so the next
            // on request without a calling package goes straight to setZenMode. An exception from
            // setZenMode is only logged, and the success reply with the open tip still goes out.
            if (currentController.equals("do_not_disturb")) {
                if (confirm.equals("1")) {
                    if (TextUtils.isEmpty(callingPkg)) {
                        settingsPrefs = appContext.getSharedPreferences(settingsActionInfoName, Context.MODE_PRIVATE);
                        if (settingsPrefs != null) {
                            SharedPreferences.Editor editor = settingsPrefs.edit();
                            editor.putBoolean("is_not_disturb_comfirm", true);
                            editor.apply();
                        }
                    }
                    try {
                        ExecutorStatus.getInstance().setZenMode(true);
                    } catch (Exception e) {
                        LogUtils2.error("SwitchHandler", "", e);
                    }
                    // Type 11 with isOn in the payload is the same pair that the direct
                    // do_not_disturb case sends, so both paths produce the same switch state in
                    // the reply.
                    EventDispatcher.getInstance().dispatchResponse(
                            Response.builder("success")
                                    .setNlg(appContext.getString(R.string.setting_distrub_open_tips), true)
                                    .setUxType(5)
                                    .appendPayload("confirm", confirm)
                                    .appendPayload("type", String.valueOf(11))
                                    .appendPayload("isOn", "true")
                            .build());
                } else {
                    EventDispatcher.getInstance().dispatchResponse(Response.builder("success")
                            .appendPayload("confirm", confirm)
                            .setNlg(appContext.getString(R.string.app_install_cancel_other), true)
                            .build());
                }
                return;
            } else if (currentController.equals("super_power_saving")) {
                // The policy gate is checked again when the answer arrives. A disallowed feature
                // is therefore refused even after the user accepted the card.
                if (!CustomManager.getInstance().isFeatureAllowed(48)) {
                    EventDispatcher.getInstance().requestDisplay(AgentApplication.getContext().getString(R.string.custom_super_power_save_disable_tip));
                    EventDispatcher.getInstance().onRespone("success");
                    return;
                }
                if (confirm.equals("1")) {
                    // Unlike do_not_disturb, the acceptance is stored whatever callingPkg holds.
                    // With the flag stored, the next on request takes the isOn && isComfirm path
                    // and starts at once.
                    settingsPrefs = appContext.getSharedPreferences(settingsActionInfoName, Context.MODE_PRIVATE);
                    if (settingsPrefs != null) {
                        SharedPreferences.Editor editor = settingsPrefs.edit();
                        editor.putBoolean("is_super_saving_comfirm", true);
                        editor.apply();
                    }
                    startSuperPowerSave(true);
                    // Here the float window is dismissed with false, while the direct
                    // super_power_saving paths pass isCarDisplayConnected().
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                    EventDispatcher.getInstance().onRespone("success");
                    return;
                } else {
                    // A decline is both spoken and shown as an answer card, and one success reply
                    // follows below.
                    String distrubText = appContext.getString(R.string.app_install_cancel_other);
                    EventDispatcher.getInstance().requestNlg(distrubText, true);
                    EventDispatcher.getInstance().requestCardView(new AnswerCardData((distrubText)));
                }
                EventDispatcher.getInstance().onRespone("success");
                return;
            } else if (currentController.equals("wifi")) {
                if (!CustomManager.getInstance().isFeatureAllowed(64)) {
                    EventDispatcher.getInstance().dispatchResponse(Response.builder("nosupport").setUxType(4)
                            .setNlg(appContext.getString(R.string.custom_wifi_disable_tip), true).build());
                    return;
                }
                // Acceptance means the user agreed to give up the hotspot. Tethering is switched
                // off first, and any exception from that call is swallowed without logging. Wi-Fi
                // is then enabled and the reply carries type 2 with isOn true, the same pair the
                // direct wifi case sends.
                if (confirm.equals("1")) {
                    try {
                        ExecutorStatus.getInstance().setTethering(false);
                    } catch (Exception e2) {
                    }
                    ExecutorStatus.getInstance().setWifiEnabled(true);
                    EventDispatcher.getInstance().dispatchResponse(
                            Response.builder("success")
                                    .appendPayload("confirm", confirm)
                                    .setNlg(appContext.getString(R.string.setting_command_open), true)
                            .setUxType(5)
                            .appendPayload("type", String.valueOf(2))
                            .appendPayload("isOn", String.valueOf(true))
                            .build());
                } else {
                    String wifiText = appContext.getString(R.string.app_install_cancel_other);
                    EventDispatcher.getInstance().dispatchResponse(
                            Response.builder("success")
                                    .setNlg(wifiText, true)
                                    .appendPayload("confirm", confirm)
                                    .setUxType(4)
                                    .build());
                }
                return;
            } else if (currentController.equals("easy_touch")) {
                // Accepting writes the net permission flag and enables the floating ball in one
                // step. The next easy_touch request reads the flag as 1 and toggles directly
                // without a card.
                if (confirm.equals("1")) {
                    Settings.Secure.putInt(appContext.getContentResolver(),
                            "floating_ball_has_auth_net_permission", 1);
                    Settings.Secure.putInt(appContext.getContentResolver(),
                            "floating_ball_enabled", 1);
                    String easyTouchText = appContext.getString(R.string.setting_command_open_tips_two);
                    EventDispatcher.getInstance().requestDisplay(easyTouchText);
                } else {
                    String easyTouchText = appContext.getString(R.string.app_install_cancel_other);
                    EventDispatcher.getInstance().requestDisplay(easyTouchText);

                }
                EventDispatcher.getInstance().onRespone("success");
                return;
            }

            // Any other currentController that reaches this point is treated as an install
            // confirmation and goes to ExecutorStatus.installApk. For example, the wechat_scan
            // case sets currentController to "wechat_scan" when it shows an install card.
            if (confirm.equals("1")) {

                String installApkTips = appContext.getString(R.string.app_begin_install_tips);
                ExecutorStatus.getInstance().installApk();
                EventDispatcher.getInstance().requestCardView(new AnswerCardData((installApkTips)));
                EventDispatcher.getInstance().requestNlg(installApkTips, true);
            } else {
                String installTips = appContext.getString(R.string.app_install_cancel_other);
                EventDispatcher.getInstance().requestNlg(installTips, true);
                EventDispatcher.getInstance().requestCardView(new AnswerCardData((installTips)));
            }
            EventDispatcher.getInstance().onRespone("success");
        } else if (payLoad != null && payLoad.containsKey("number")) {
            int number = -1;
            try {
                number = Integer.parseInt(payLoad.get("number"));
            } catch (Exception e) {
            }
            String selectedPackage;
            // The index is 1-based. With a two-entry appList, number 2 reads index 1, while 0, -1
            // or 3 give the literal "null", which matches neither package. In the appchoose
            // branches that mismatch only replies success.
            if (number > 0 && number <= appList.size()) {
                selectedPackage = appList.get(number - 1);
            } else {
                selectedPackage = "null";
            }

            // Every controller follows the same shape. appchoose launches the picked app's page
            // through its helper, and installchoose opens the store for the picked package.
            if (currentController.equals("scan")) {
                if (chooseType.equals("appchoose")) {
                    if (wechatPackage.equals(selectedPackage)) {
                        wechatScan();
                    } else if (alipayPackage.equals(selectedPackage)) {
                        alipayScan();
                    } else {
                        EventDispatcher.getInstance().onRespone("success");
                    }
                } else if (chooseType.equals("installchoose")) {
                    // The value 3 is checked before the store jump because it lies outside
                    // appList's range. It is the cancel entry and only shows the cancel text.
                    if (number == 3) {
                        String scanText = appContext.getString(R.string.app_install_cancel_other);
                        EventDispatcher.getInstance().requestDisplay(scanText);
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    // The scan controller passes null for the last two jumpToAppStore arguments,
                    // and every other controller passes "03" and "3".
                    AppSelectorManager.getInstance().jumpToAppStore(selectedPackage, null, null);
                    EventDispatcher.getInstance().onRespone("success");
                }
            } else if (currentController.equals("money")) {
                if (chooseType.equals("appchoose")) {
                    if (wechatPackage.equals(selectedPackage)) {
                        wechatPayment();
                    } else if (alipayPackage.equals(selectedPackage)) {
                        alipayPayment();
                    } else {
                        EventDispatcher.getInstance().onRespone("success");
                    }
                } else if (chooseType.equals("installchoose")) {
                    if (number == 3) {
                        String scanText = appContext.getString(R.string.app_install_cancel_other);
                        EventDispatcher.getInstance().requestDisplay(scanText);
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    AppSelectorManager.getInstance().jumpToAppStore(selectedPackage, "03", "3");
                    EventDispatcher.getInstance().onRespone("success");
                }
            } else if (currentController.equals("receive_money")) {
                if (chooseType.equals("appchoose")) {
                    if (wechatPackage.equals(selectedPackage)) {
                        wechatReceiveMoney();
                    } else if (alipayPackage.equals(selectedPackage)) {
                        alipayReceiveMoney();
                    } else {
                        EventDispatcher.getInstance().onRespone("success");
                    }
                } else if (chooseType.equals("installchoose")) {
                    if (number == 3) {
                        String scanText = appContext.getString(R.string.app_install_cancel_other);
                        EventDispatcher.getInstance().requestDisplay(scanText);
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    AppSelectorManager.getInstance().jumpToAppStore(selectedPackage, "03", "3");
                    EventDispatcher.getInstance().onRespone("success");
                }
            } else if (currentController.equals("remaining")) {
                if (chooseType.equals("appchoose")) {
                    if (wechatPackage.equals(selectedPackage)) {
                        // A picked wechatPackage app is handled by sendWechatCommand with
                        // currentController "remaining", which maps to the wallet page.
                        sendWechatCommand(icommand, currentController);
                    } else if (alipayPackage.equals(selectedPackage)) {
                        alipayRemaining();
                    } else {
                        EventDispatcher.getInstance().onRespone("success");
                    }
                } else if (chooseType.equals("installchoose")) {
                    if (number == 3) {
                        String scanText = appContext.getString(R.string.app_install_cancel_other);
                        EventDispatcher.getInstance().requestDisplay(scanText);
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    AppSelectorManager.getInstance().jumpToAppStore(selectedPackage, "03", "3");
                    EventDispatcher.getInstance().onRespone("success");
                }
            } else if (currentController.equals("bill")) {
                if (chooseType.equals("appchoose")) {
                    if (wechatPackage.equals(selectedPackage)) {
                        sendWechatCommand(icommand, currentController);
                    } else if (alipayPackage.equals(selectedPackage)) {
                        alipayBill();
                    } else {
                        EventDispatcher.getInstance().onRespone("success");
                    }
                } else if (chooseType.equals("installchoose")) {
                    if (number == 3) {
                        String scanText = appContext.getString(R.string.app_install_cancel_other);
                        EventDispatcher.getInstance().requestDisplay(scanText);
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    AppSelectorManager.getInstance().jumpToAppStore(selectedPackage, "03", "3");
                    EventDispatcher.getInstance().onRespone("success");
                }
            } else if (currentController.equals("card_bag")) {
                if (chooseType.equals("appchoose")) {
                    if (wechatPackage.equals(selectedPackage)) {
                        sendWechatCommand(icommand, currentController);
                    } else if (alipayPackage.equals(selectedPackage)) {
                        alipayCardBag();
                    } else {
                        EventDispatcher.getInstance().onRespone("success");
                    }
                } else if (chooseType.equals("installchoose")) {
                    if (number == 3) {
                        String scanText = appContext.getString(R.string.app_install_cancel_other);
                        EventDispatcher.getInstance().requestDisplay(scanText);
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    AppSelectorManager.getInstance().jumpToAppStore(selectedPackage, "03", "3");
                    EventDispatcher.getInstance().onRespone("success");
                }
            } else if (currentController.equals("boarding_code")) {
                if (chooseType.equals("appchoose")) {
                    if (wechatPackage.equals(selectedPackage)) {
                        startWeChatBoardingCode();
                    } else if (alipayPackage.equals(selectedPackage)) {
                        startAlipayBoardingCode();
                    } else {
                        EventDispatcher.getInstance().onRespone("success");
                    }
                } else if (chooseType.equals("installchoose")) {
                    if (number == 3) {
                        String scanText = appContext.getString(R.string.app_install_cancel_other);
                        EventDispatcher.getInstance().requestDisplay(scanText);
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    AppSelectorManager.getInstance().jumpToAppStore(selectedPackage, "03", "3");
                    EventDispatcher.getInstance().onRespone("success");
                }
            }
        } else if (payLoad != null) {
            // isOn is true only when operation is exactly "open". "close", "open_page", and any
            // other value give false. Several cases read isOpen directly to tell "close" apart
            // from other operations.
            String isOpen = payLoad.get("operation");
            String controller = payLoad.get("controller");
            nlgText = icommand.getNlg();
            boolean isOn = isOpen.equals("open") ? true : false;
            isOn = isOpen.equals("close") ? false : isOn;
            // A null controller becomes "" and falls to the default case, which shows the failure
            // tip and reports no_support.
            switch (controller == null ? "" : controller) {
                // Simple toggles follow four steps: write the setting, show a switch card with the
                // case's type code, speak nlgText, then reply success.
                case "game_mode":
                    ExecutorStatus.setSettingsEnable("game_do_not_disturb", isOn);
                    requestSettingsSwitchCard(nlgText, 1, isOn);
                    EventDispatcher.getInstance().requestNlg(nlgText, true);
                    EventDispatcher.getInstance().onRespone("success");
                    break;
                case "wifi":
                    if (!CustomManager.getInstance().isFeatureAllowed(64)) {
                        EventDispatcher.getInstance().dispatchResponse(Response.builder("nosupport").setUxType(4)
                                .setNlg(appContext.getString(R.string.custom_wifi_disable_tip), true).build());
                        return;
                    }
                    // Turning Wi-Fi on while the hotspot is active asks first. currentController
                    // is set so that the confirm route above can turn tethering off and Wi-Fi on.
                    // An off request, or an on request with the hotspot off, is applied at once.
                    if (ExecutorStatus.getInstance().isWifiApEnabled() && isOn) {
                        currentController = controller;
                        String confirmText = appContext.getString(R.string.setting_comfirm_right_go);
                        String cancelText = appContext.getString(R.string.setting_command_cancel);
                        nlgText = appContext.getString(R.string.setting_open_wifi_tips);
                        EventDispatcher.getInstance().dispatchResponse(
                                Response.builder("userinteraction")
                                        .setNlg(nlgText, true)
                                        .setIntent(intent)
                                        .setAppName(SETTINGS_PACKAGE)
                                        .setUxType(2)
                                        .appendPayloadAll(CardParams.buildCard(intent, SETTINGS_PACKAGE, "", 0, confirmText, cancelText)).build());
                        return;
                    } else {
                        ExecutorStatus.getInstance().setWifiEnabled(isOn);
                        EventDispatcher.getInstance().dispatchResponse(
                                Response.builder("success")
                                        .setNlg(nlgText, true, !isOn)
                                        .setUxType(5)
                                        .appendPayload("type", String.valueOf(2))
                                        .appendPayload("isOn", String.valueOf(isOn)).build());
                    }
                    break;
                case "bluetooth":
                    // The policy check comes first, then the runtime BLUETOOTH_CONNECT permission,
                    // and only then the switch itself.
                    if (!CustomManager.getInstance().isFeatureAllowed(66)) {
                        EventDispatcher.getInstance().dispatchResponse(Response.builder("nosupport")
                                .setNlg(appContext.getString(R.string.custom_bluetooth_disable_tip), true).setUxType(4).build());
                        return;
                    }
                    // Without the permission the request fails at once with no_permission while
                    // the permission prompt starts. The listener is attached only when callingPkg
                    // is empty, and other callers get the prompt without a callback.
                    if (!PermissionRequester.hasBluetoothConnectPermission()) {
                        PermissionRequester.requestPermission(new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                                900,
                                null,
                                TextUtils.isEmpty(callingPkg) ? permissionListener : null);
                        EventDispatcher.getInstance().dispatchResponse(Response.builder("failure").setFailureReason("no_permission").build());
                        return;
                    }
                    // When policy forces Bluetooth on, setBluetoothEnabled is not called. An off
                    // request gets the force-open text, and the reply still reports isOn true. For
                    // example, isOn false with force on yields isOn "true" and forceOpen "true".
                    boolean isBluetoothForceOpen = CustomManager.getInstance().isBluetoothForceOpen();
                    if (isBluetoothForceOpen && !isOn) {
                        nlgText = appContext.getString(R.string.custom_bluetooth_force_open_tip);
                    }
                    if (!isBluetoothForceOpen) {
                        ExecutorStatus.getInstance().setBluetoothEnabled(isOn);
                    }
                    EventDispatcher.getInstance().dispatchResponse(Response.builder("success")
                            .setNlg(nlgText, true).setUxType(5)
                            .appendPayload("type", String.valueOf(3))
                            .appendPayload("isOn", String.valueOf(isOn || isBluetoothForceOpen))
                            .appendPayload("forceOpen", String.valueOf(isBluetoothForceOpen)).build());
                    break;
                case "vibration":
                    // Devices without the silence key property toggle vibrate mode directly.
                    // Others go to handleSilenceKeyVibrate, which blocks for up to a second for
                    // the key position and chooses the action from it and the vibration_type
                    // payload value.
                    boolean isSilenceKeySupport = SystemProperties.getBoolean(SILENCE_KEY_SUPPORT_PROP, false);
                    if (!isSilenceKeySupport) {
                        ExecutorStatus.getInstance().setVibrateMode(isOn);
                        EventDispatcher.getInstance().dispatchResponse(
                                Response.builder("success")
                                        .setNlg(nlgText, true).setUxType(5)
                                        .appendPayload("type", String.valueOf(4))
                                        .appendPayload("isOn", String.valueOf(isOn)).build());
                    } else {
                        String ringVibratorState = payLoad.get("vibration_type");
                        handleSilenceKeyVibrate(callingPkg, isOn,ringVibratorState);
                    }
                    break;
                // Refusals are checked in order: non-system user, airplane mode, then policy. Each
                // one replies nosupport and stops.
                case "data_network":
                    if(MultiUserManager.getInstance().isNonSystemUser()){
                        EventDispatcher.getInstance().dispatchResponse(
                                Response.builder("nosupport").setNlg(appContext.getString(R.string.sub_user_unsupport), true)
                                        .setUxType(4).build());
                        return;
                    }
                    if (ExecutorStatus.getInstance().isAirplaneModeEnabled()) {
                        EventDispatcher.getInstance().dispatchResponse(
                                Response.builder("nosupport")
                                        .setNlg(appContext.getString(R.string.setting_airmode_tips), true).setUxType(4).build());
                        return;
                    }
                    if (!CustomManager.getInstance().isFeatureAllowed(70)) {
                        EventDispatcher.getInstance().dispatchResponse(Response.builder("nosupport")
                                .setNlg(appContext.getString(R.string.custom_network_data_disable_tip), true).setUxType(4).build());
                        return;
                    }
                    // Data is switched only when at least one inserted SIM is listed. Otherwise
                    // isSimInserted separates a SIM that is present but not usable from no SIM at
                    // all, and each gets its own nosupport text.
                    List<SIMInfoCache.SIMInfo> simInfoList = SIMInfoCache.getInstance(appContext).getInsertedSIMList();
                    if (null != simInfoList && simInfoList.size() != 0) {
                        ExecutorStatus.getInstance().setDataNetworkEnabled(isOn);
                        EventDispatcher.getInstance().dispatchResponse(
                                Response.builder("success")
                                        .setNlg(nlgText, true, !isOn).setUxType(5)
                                        .appendPayload("type", String.valueOf(5))
                                        .appendPayload("isOn", String.valueOf(isOn)).build());
                    } else {
                        //无法开启，查询是否插入sim卡
                        if (SIMInfoCache.getInstance(appContext).isSimInserted()) {
                            EventDispatcher.getInstance().dispatchResponse(Response.builder("nosupport")
                                    .setNlg(appContext.getString(R.string.setting_sim_no_enable), true).setUxType(4).build());
                        } else {
                            EventDispatcher.getInstance().dispatchResponse(Response.builder("nosupport")
                                    .setNlg(appContext.getString(R.string.setting_sim_no_insert), true).setUxType(4).build());
                        }
                    }
                    break;
                // setScreenRotationLock receives isOn directly, and the card is shown with type 6.
                case "rotation_lock":
                    ExecutorStatus.getInstance().setScreenRotationLock(isOn);
                    requestSettingsSwitchCard(nlgText, 6, isOn);
                    EventDispatcher.getInstance().requestNlg(nlgText, true);
                    EventDispatcher.getInstance().onRespone("success");
                    break;
                // Without the silence key property the ringer is silenced or restored directly.
                // With it, handleSilenceKey only answers with text chosen from the key position
                // and changes no setting.
                case "mute":
                    boolean silenceKeySupport = SystemProperties.getBoolean(SILENCE_KEY_SUPPORT_PROP, false);
                    if (!silenceKeySupport) {
                        ExecutorStatus.getInstance().setRingerSilent(isOn);
                        EventDispatcher.getInstance().dispatchResponse(
                                Response.builder("success")
                                        .setNlg(nlgText, true).setUxType(5)
                                        .appendPayload("type", String.valueOf(12))
                                        .appendPayload("isOn", String.valueOf(isOn)).build());
                    } else {
                        handleSilenceKey(callingPkg, isOn);
                    }
                    break;
                // An exception from setTethering is only logged. The card and the speech still
                // report the requested state.
                case "personal_hotspot":
                    if (!CustomManager.getInstance().isFeatureAllowed(65)) {
                        EventDispatcher.getInstance().requestDisplay(AgentApplication.getContext().getString(R.string.custom_wifi_ap_disable_tip));
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    try {
                        ExecutorStatus.getInstance().setTethering(isOn);
                    } catch (Exception e1) {
                        LogUtils2.error("SwitchHandler", "", e1);
                    }
                    // When isPersonalHotspotTextRequired holds, the text from the command is
                    // replaced by a fixed open or close string.
                    if(ActivityFlagUtil.isPersonalHotspotTextRequired()){
                        nlgText = appContext.getString(isOn ? R.string.open_person_hotpot : R.string.close_person_hotpot);
                    }
                    requestSettingsSwitchCard(nlgText, 7, isOn);
                    // An on request goes through requestLocalNlg with two true flags, and an off
                    // request through the plain requestNlg.
                    if(isOn){
                        EventDispatcher.getInstance().requestLocalNlg(nlgText, true, true);
                    }else{
                        EventDispatcher.getInstance().requestNlg(nlgText, true);
                    }
                    EventDispatcher.getInstance().onRespone("success");
                    break;
                case "location":
                    // The request is refused only when features 33 and 32 are both disallowed. If
                    // either is allowed, location mode is changed.
                    if (!CustomManager.getInstance().isFeatureAllowed(33) && !CustomManager.getInstance().isFeatureAllowed(32)) {
                        EventDispatcher.getInstance().requestDisplay(AgentApplication.getContext().getString(R.string.custom_location_disable_tip));
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    ExecutorStatus.getInstance().setLocationMode(isOn);
                    requestSettingsSwitchCard(nlgText, 8, isOn);
                    EventDispatcher.getInstance().requestNlg(nlgText, true);
                    EventDispatcher.getInstance().onRespone("success");
                    break;
                case "offline_mode":
                    if (!CustomManager.getInstance().isFeatureAllowed(69)) {
                        EventDispatcher.getInstance().dispatchResponse(Response.builder("nosupport")
                                .setNlg(appContext.getString(R.string.custom_flightmode_disable_tip), true).setUxType(4).build());
                        return;
                    }
                    // An active duplex or continuous-dialogue scene is ended before airplane mode
                    // changes. The drive_mode case does the same, but only for on requests.
                    if(SpeechManager.getInstance().isDuplexEnabled() || SpeechManager.getInstance().isContinuousDialogueEnabled()){
                        SpeechManager.getInstance().endSceneForced(true);
                    }
                    ExecutorStatus.getInstance().setAirplaneMode(isOn);
                    EventDispatcher.getInstance().dispatchResponse(
                            Response.builder("success")
                                    .setNlg(nlgText, true, isOn).setUxType(5)
                                    .appendPayload("type", String.valueOf(9))
                                    .appendPayload("isOn", String.valueOf(isOn)).build());
                    break;
                case "low_power_mode":
                    if (!CustomManager.getInstance().isFeatureAllowed(48)) {
                        EventDispatcher.getInstance().requestDisplay(AgentApplication.getContext().getString(R.string.custom_low_power_save_disable_tip));
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    // The text and the from tag go to setPowerSaving. This case adds no speech or
                    // card of its own and sends only the success reply.
                    ExecutorStatus.getInstance().setPowerSaving(isOn, nlgText, fromTag);
                    EventDispatcher.getInstance().onRespone("success");
                    break;
                case "eye_protection":
                    // Only the system user may change it. From Android R onward the platform
                    // ColorDisplayManager is called by reflection, and earlier releases go through
                    // FtColorManager's callback. The reply is success either way, because both
                    // helpers only log failures.
                    if(MultiUserManager.getInstance().isSystemUser()){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            updateNightModeForR(isOn);
                        } else {
                            updateNightModeState(isOn);
                        }
                        EventDispatcher.getInstance().requestDisplay(nlgText);
                        EventDispatcher.getInstance().onRespone("success");
                    }else{
                        EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.sub_user_unsupport));
                        EventDispatcher.getInstance().onRespone("success");
                    }
                    break;
                case "flashlight":
                    if (!CustomManager.getInstance().isFeatureAllowed(99)) {
                        EventDispatcher.getInstance().dispatchResponse(Response.builder("nosupport")
                                .setNlg(appContext.getString(R.string.custom_flash_disable_tip), true).setUxType(4).build());
                        return;
                    }
                    // flashlightOn starts true for every request, so a value left over from an
                    // earlier request cannot carry into this one.
                    flashlightOn = true;
                    // With the camera package in front, the flashlight is not touched and the
                    // reply is nosupport.
                    if (ExecutorStatus.getInstance().isAppForeground(appContext, cameraPackage)) {
                        EventDispatcher.getInstance().dispatchResponse(Response.builder("nosupport")
                                .setNlg(appContext.getString(R.string.setting_flashlight_fail_tips), true).setUxType(4).build());
                        return;
                    }
                    switchFlashlight(isOn);
                    // When switchFlashlight cleared flashlightOn, the reminder text is spoken
                    // through requestNlg. Otherwise the command text is only displayed.
                    if (flashlightOn) {
                        EventDispatcher.getInstance().requestDisplay(nlgText, true);
                    } else {
                        EventDispatcher.getInstance().requestNlg(nlgText, true);
                    }
                    // A connected car display dismisses with true whatever flashlightOn holds.
                    // Otherwise flashlightOn is passed as is.
                    if (DisplayManager.getInstance().isCarDisplayConnected()) {
                        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, true);
                    } else {
                        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, flashlightOn);
                    }
                    EventDispatcher.getInstance().onRespone("success");
                    break;
                // Two mechanisms exist. When needsNewTask holds, an on request binds the split
                // screen service and the reply comes from onServiceConnected, while an off request
                // calls ExecutionWaiter.bindMultiWindowService only if split screen is active.
                // Otherwise toggleSplitScreen is called through StatusBarManager, and
                // waitAndNotifyMultiWindow replies after 500 ms. An on request while already in
                // multi-window only confirms.
                case "multiple_tasks":
                    if(ActivityFlagUtil.needsNewTask()){
                        if (isOn) {
                            if (SpecialStateBaseUtil.isMultiWindow()) {
                                EventDispatcher.getInstance().requestNlg(nlgText, true);
                                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
                                EventDispatcher.getInstance().onRespone("success");
                                return;
                            }
                            // A successful bind sends no reply here, because onServiceConnected
                            // does. A failed bind replies failure inside bindMultiWindowService.
                            bindMultiWindowService();
                        }else{
                            if(SpecialStateBaseUtil.isMultiWindow()){
                                ExecutionWaiter.bindMultiWindowService();
                            }
                            EventDispatcher.getInstance().requestNlg(nlgText, true);
                            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
                            EventDispatcher.getInstance().onRespone("success");
                        }
                    }else{
                        // Every request except an on request during multi-window reaches the same
                        // toggle. waitAndNotifyMultiWindow then chooses the reply from the state
                        // it reads after 500 ms.
                        if (isOn && SpecialStateBaseUtil.isMultiWindow()) {
                            EventDispatcher.getInstance().requestNlg(nlgText, true);
                            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
                            EventDispatcher.getInstance().onRespone("success");
                            return;
                        }
                        toggleSplitScreen();
                        waitAndNotifyMultiWindow();
                    }
                    // This runs after every path through this case that did not return, including
                    // right after an asynchronous bind has only been started.
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
                    break;
                case "super_power_saving":
                    if (!CustomManager.getInstance().isFeatureAllowed(48)) {
                        EventDispatcher.getInstance().requestDisplay(AgentApplication.getContext().getString(R.string.custom_super_power_save_disable_tip));
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    // super_remind comes from secure settings, and a missing setting leaves it at
                    // -1. For an on request: remind 0 starts at once; no stored confirmation with
                    // remind not 0 shows the select card and waits for "confirm"; a stored
                    // confirmation starts at once. An off request matches none of these and gets
                    // the failure tip.
                    settingsPrefs = appContext.getSharedPreferences(settingsActionInfoName, Context.MODE_PRIVATE);
                    int superRemind = -1;
                    try {
                        superRemind = Settings.Secure.getInt(appContext.getContentResolver(), "super_remind");
                    } catch (Settings.SettingNotFoundException settingEx) {
                        LogUtils2.error("SwitchHandler", "", settingEx);
                    }
                    boolean isComfirm = false;
                    if (settingsPrefs != null) {
                        isComfirm = settingsPrefs.getBoolean("is_super_saving_comfirm", false);
                    }
                    if (isOn && superRemind == 0) {
                        startSuperPowerSave(isOn);
                        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    } else if (isOn && !isComfirm && superRemind != 0) {
                        currentController = controller;
                        String confirmText = appContext.getString(R.string.setting_comfirm_right_open);
                        String cancelText = appContext.getString(R.string.setting_command_cancel);
                        nlgText = appContext.getString(R.string.setting_super_saving_tips);
                        ExecutorStatus.getInstance().showSelectCard(intent, nlgText, confirmText, cancelText);
                        EventDispatcher.getInstance().onRespone("userinteraction");
                        return;
                    } else if (isOn && isComfirm) {
                        startSuperPowerSave(isOn);
                        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    String failTips = appContext.getString(R.string.setting_fail_tips);
                    EventDispatcher.getInstance().requestDisplay(failTips);
                    EventDispatcher.getInstance().onRespone("success");
                    break;
                case "do_not_disturb":
                    // isComfirm is the local declared in the super_power_saving case, still in
                    // scope through the switch block, and is reset here. Only requests with an
                    // empty callingPkg read the stored flag, so requests from other callers always
                    // get the card when turning on.
                    if(MultiUserManager.getInstance().isSystemUser()){
                        isComfirm = false;
                        if (TextUtils.isEmpty(callingPkg)) {
                            settingsPrefs = appContext.getSharedPreferences(settingsActionInfoName, Context.MODE_PRIVATE);
                            isComfirm = settingsPrefs.getBoolean("is_not_disturb_comfirm", false);
                        }
                        if (isOn && !isComfirm) {
                            currentController = controller;
                            String confirmText = appContext.getString(R.string.setting_comfirm_right_open);
                            String cancelText = appContext.getString(R.string.setting_command_cancel);
                            nlgText = appContext.getString(R.string.setting_no_disturb_tips);
                            EventDispatcher.getInstance().dispatchResponse(
                                    Response.builder("userinteraction")
                                            .setNlg(nlgText, true)
                                            .setIntent(intent)
                                            .setAppName(SETTINGS_PACKAGE)
                                            .setUxType(2)
                                            .appendPayloadAll(CardParams.buildCard(intent, SETTINGS_PACKAGE, "", 0, confirmText, cancelText)).build());
                            return;
                        } else if (isOn && isComfirm) {
                            ExecutorStatus.getInstance().setZenMode(isOn);
                            EventDispatcher.getInstance().dispatchResponse(
                                    Response.builder("success")
                                            .setNlg(appContext.getString(R.string.setting_distrub_open_tips), true)
                                            .setUxType(5)
                                            .appendPayload("type", String.valueOf(11))
                                            .appendPayload("isOn", String.valueOf(isOn))
                                            .build()
                            );
                        } else {
                            // Off requests, and on requests that were already confirmed, call
                            // setZenMode directly. This call, unlike the one in the confirm route,
                            // is not wrapped in a try block.
                            ExecutorStatus.getInstance().setZenMode(isOn);
                            EventDispatcher.getInstance().dispatchResponse(
                                    Response.builder("success")
                                            .setNlg(nlgText, true)
                                            .setUxType(5)
                                            .appendPayload("type", String.valueOf(11))
                                            .appendPayload("isOn", String.valueOf(isOn))
                                            .build()
                            );
                        }
                    }else{
                        EventDispatcher.getInstance().dispatchResponse(
                                Response.builder("nosupport")
                                        .setNlg(appContext.getString(R.string.sub_user_unsupport), true).build());
                    }
                    break;
                // On: when isApplicationEnabled is false, an install card is shown and
                // currentController is set, so an accepted "confirm" later reaches installApk.
                // Off: the whole package is force-stopped only when a mini-program page is on top,
                // and otherwise the cannot-execute tip is shown.
                case "wechat_boarding_code":
                    if (isOn) {
                        if (!ExecutorStatus.getInstance().isApplicationEnabled(appContext, wechatPackage)) {
                            String boardingCodedist = appContext.getString(R.string.setting_wechat_install_tips);
                            currentController = controller;
                            ExecutorStatus.getInstance().showPackageInstallCard(boardingCodedist, intent, wechatPackage);
                            EventDispatcher.getInstance().onRespone("userinteraction");
                            return;
                        }
                        startWeChatBoardingCode();
                    } else {
                        if (isWechatMiniAppTop()) {
                            AppStateUtils.forceStopPackage(appContext, wechatPackage);
                            EventDispatcher.getInstance().requestNlg(nlgText, true);
                            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
                            EventDispatcher.getInstance().onRespone("success");
                            return;
                        }
                        nlgText = appContext.getString(R.string.setting_interface_cannot_excutor_tips);
                        EventDispatcher.getInstance().requestDisplay(nlgText);
                        EventDispatcher.getInstance().onRespone("success");
                    }
                    break;
                // Same pattern as wechat_boarding_code. The off path looks for the scanner
                // activity on top.
                case "wechat_scan":
                    if (isOn) {
                        if (!ExecutorStatus.getInstance().isApplicationEnabled(appContext, wechatPackage)) {
                            String scandist = appContext.getString(R.string.setting_wechat_install_tips);
                            currentController = controller;
                            ExecutorStatus.getInstance().showPackageInstallCard(scandist, intent, wechatPackage);
                            EventDispatcher.getInstance().onRespone("userinteraction");
                            return;
                        }
                        wechatScan();
                    } else {
                        if (isWechatScanTop()) {
                            AppStateUtils.forceStopPackage(appContext, wechatPackage);
                            EventDispatcher.getInstance().requestNlg(nlgText, true);
                            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
                            EventDispatcher.getInstance().onRespone("success");
                            return;
                        }
                        nlgText = appContext.getString(R.string.setting_interface_cannot_excutor_tips);
                        EventDispatcher.getInstance().requestDisplay(nlgText);
                        EventDispatcher.getInstance().onRespone("success");
                    }
                    break;
                // Same pattern. The off path checks isWechatWalletTop, which wechat_receive_money
                // also uses, so either request closes the same page.
                case "wechat_money":
                    if (isOn) {
                        if (!ExecutorStatus.getInstance().isApplicationEnabled(appContext, wechatPackage)) {
                            String scandist = appContext.getString(R.string.setting_wechat_install_tips);
                            currentController = controller;
                            ExecutorStatus.getInstance().showPackageInstallCard(scandist, intent, wechatPackage);
                            EventDispatcher.getInstance().onRespone("userinteraction");
                            return;
                        }
                        wechatPayment();
                    } else {
                        if (isWechatWalletTop()) {
                            AppStateUtils.forceStopPackage(appContext, wechatPackage);
                            EventDispatcher.getInstance().requestNlg(nlgText, true);
                            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
                            EventDispatcher.getInstance().onRespone("userinteraction");
                            return;
                        }
                        nlgText = appContext.getString(R.string.setting_interface_cannot_excutor_tips);
                        EventDispatcher.getInstance().requestDisplay(nlgText);
                        EventDispatcher.getInstance().onRespone("success");
                    }
                    break;
                case "wechat_receive_money":
                    if (isOn) {
                        if (!ExecutorStatus.getInstance().isApplicationEnabled(appContext, wechatPackage)) {
                            String scandist = appContext.getString(R.string.setting_wechat_install_tips);
                            currentController = controller;
                            ExecutorStatus.getInstance().showPackageInstallCard(scandist, intent, wechatPackage);
                            EventDispatcher.getInstance().onRespone("userinteraction");
                            return;
                        }
                        wechatReceiveMoney();
                    } else {
                        if (isWechatWalletTop()) {
                            AppStateUtils.forceStopPackage(appContext, wechatPackage);
                            EventDispatcher.getInstance().requestNlg(nlgText, true);
                            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
                            EventDispatcher.getInstance().onRespone("userinteraction");
                            return;
                        }
                        nlgText = appContext.getString(R.string.setting_interface_cannot_excutor_tips);
                        EventDispatcher.getInstance().requestDisplay(nlgText);
                        EventDispatcher.getInstance().onRespone("success");
                    }
                    break;
                // The three share one path. Unlike the other app-specific cases, an off request is
                // also passed to sendWechatCommand. That method maps the controller name to a
                // page, and refuses the bill page.
                case "wechat_remaining":
                case "wechat_bill":
                case "wechat_card_bag":
                    if (isOn) {
                        if (!ExecutorStatus.getInstance().isApplicationEnabled(appContext, wechatPackage)) {
                            String scandist = appContext.getString(R.string.setting_wechat_install_tips);
                            currentController = controller;
                            ExecutorStatus.getInstance().showPackageInstallCard(scandist, intent, wechatPackage);
                            EventDispatcher.getInstance().onRespone("userinteraction");
                            return;
                        }
                    }
                    sendWechatCommand(icommand, controller);
                    break;
                // The alipay cases repeat the wechat pattern: an install card when the app is not
                // enabled, a helper launch for on requests, and a force stop for off requests only
                // when that case's own page is on top.
                case "alipay_scan":
                    if (isOn) {
                        if (!ExecutorStatus.getInstance().isApplicationEnabled(appContext, alipayPackage)) {
                            String alipaydist = appContext.getString(R.string.setting_apliy_install_tips);
                            currentController = controller;
                            ExecutorStatus.getInstance().showPackageInstallCard(alipaydist, intent, "com.eg.android.AlipayGphone");
                            EventDispatcher.getInstance().onRespone("userinteraction");
                            return;
                        }
                        alipayScan();
                    } else {
                        if (isAlipayScanTop()) {
                            AppStateUtils.forceStopPackage(appContext, alipayPackage);
                            EventDispatcher.getInstance().requestNlg(nlgText, true);
                            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
                            EventDispatcher.getInstance().onRespone("userinteraction");
                            return;
                        }
                        nlgText = appContext.getString(R.string.setting_interface_cannot_excutor_tips);
                        EventDispatcher.getInstance().requestDisplay(nlgText);
                        EventDispatcher.getInstance().onRespone("success");
                    }
                    break;
                case "alipay_money":
                    if (isOn) {
                        if (!ExecutorStatus.getInstance().isApplicationEnabled(appContext, alipayPackage)) {
                            String alipaydist = appContext.getString(R.string.setting_apliy_install_tips);
                            currentController = controller;
                            ExecutorStatus.getInstance().showPackageInstallCard(alipaydist, intent, "com.eg.android.AlipayGphone");
                            EventDispatcher.getInstance().onRespone("userinteraction");
                            return;
                        }
                        alipayPayment();
                    } else {
                        if (isAlipayPayTop()) {
                            AppStateUtils.forceStopPackage(appContext, alipayPackage);
                            EventDispatcher.getInstance().requestNlg(nlgText, true);
                            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
                            EventDispatcher.getInstance().onRespone("userinteraction");
                            return;
                        }
                        nlgText = appContext.getString(R.string.setting_interface_cannot_excutor_tips);
                        EventDispatcher.getInstance().requestDisplay(nlgText);
                        EventDispatcher.getInstance().onRespone("success");
                    }
                    break;
                case "alipay_receive_money":
                    if (isOn) {
                        if (!ExecutorStatus.getInstance().isApplicationEnabled(appContext, alipayPackage)) {
                            String alipaydist = appContext.getString(R.string.setting_apliy_install_tips);
                            currentController = controller;
                            ExecutorStatus.getInstance().showPackageInstallCard(alipaydist, intent, "com.eg.android.AlipayGphone");
                            EventDispatcher.getInstance().onRespone("userinteraction");
                            return;
                        }
                        alipayReceiveMoney();
                    } else {
                        if (isAlipayReceiveTop()) {
                            AppStateUtils.forceStopPackage(appContext, alipayPackage);
                            EventDispatcher.getInstance().requestNlg(nlgText, true);
                            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
                            EventDispatcher.getInstance().onRespone("userinteraction");
                            return;
                        }
                        nlgText = appContext.getString(R.string.setting_interface_cannot_excutor_tips);
                        EventDispatcher.getInstance().requestDisplay(nlgText);
                        EventDispatcher.getInstance().onRespone("success");
                    }
                    break;
                case "alipay_remaining":
                    if (isOn) {
                        if (!ExecutorStatus.getInstance().isApplicationEnabled(appContext, alipayPackage)) {
                            String alipaydist = appContext.getString(R.string.setting_apliy_install_tips);
                            currentController = controller;
                            ExecutorStatus.getInstance().showPackageInstallCard(alipaydist, intent, "com.eg.android.AlipayGphone");
                            EventDispatcher.getInstance().onRespone("userinteraction");
                            return;
                        }
                        alipayRemaining();
                    } else {
                        if (isAlipayRemainingTop()) {
                            AppStateUtils.forceStopPackage(appContext, alipayPackage);
                            EventDispatcher.getInstance().requestNlg(nlgText, true);
                            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
                            EventDispatcher.getInstance().onRespone("userinteraction");
                            return;
                        }
                        nlgText = appContext.getString(R.string.setting_interface_cannot_excutor_tips);
                        EventDispatcher.getInstance().requestDisplay(nlgText);
                        EventDispatcher.getInstance().onRespone("success");
                    }
                    break;
                case "alipay_bill":
                    if (isOn) {
                        if (!ExecutorStatus.getInstance().isApplicationEnabled(appContext, alipayPackage)) {
                            String alipaydist = appContext.getString(R.string.setting_apliy_install_tips);
                            currentController = controller;
                            ExecutorStatus.getInstance().showPackageInstallCard(alipaydist, intent, "com.eg.android.AlipayGphone");
                            EventDispatcher.getInstance().onRespone("userinteraction");
                            return;
                        }
                        alipayBill();
                    } else {
                        if (isAlipayBillTop()) {
                            AppStateUtils.forceStopPackage(appContext, alipayPackage);
                            EventDispatcher.getInstance().requestNlg(nlgText, true);
                            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
                            EventDispatcher.getInstance().onRespone("userinteraction");
                            return;
                        }
                        nlgText = appContext.getString(R.string.setting_interface_cannot_excutor_tips);
                        EventDispatcher.getInstance().requestDisplay(nlgText);
                        EventDispatcher.getInstance().onRespone("success");
                    }
                    break;
                case "alipay_card_bag":
                    if (isOn) {
                        if (!ExecutorStatus.getInstance().isApplicationEnabled(appContext, alipayPackage)) {
                            String alipaydist = appContext.getString(R.string.setting_apliy_install_tips);
                            currentController = controller;
                            ExecutorStatus.getInstance().showPackageInstallCard(alipaydist, intent, "com.eg.android.AlipayGphone");
                            EventDispatcher.getInstance().onRespone("userinteraction");
                            return;
                        }
                        alipayCardBag();
                    } else {
                        if (isAlipayCardBagTop()) {
                            AppStateUtils.forceStopPackage(appContext, alipayPackage);
                            EventDispatcher.getInstance().requestNlg(nlgText, true);
                            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
                            EventDispatcher.getInstance().onRespone("userinteraction");
                            return;
                        }
                        nlgText = appContext.getString(R.string.setting_interface_cannot_excutor_tips);
                        EventDispatcher.getInstance().requestDisplay(nlgText);
                        EventDispatcher.getInstance().onRespone("success");
                    }
                    break;
                // App-neutral requests. On: appList is rebuilt, then the first matching step runs:
                // the flip-screen money shortcut, a remembered default app when both apps are
                // enabled, a choice card when both are enabled without a usable default, an
                // install card when neither is enabled, or the one enabled app. Off: the matching
                // page is closed in whichever app is in front.
                case "scan":
                case "money":
                case "receive_money":
                case "remaining":
                case "bill":
                case "card_bag":
                case "boarding_code":
                    if (isOn) {
                        currentController = controller;
                        boolean hasWechat = ExecutorStatus.isApplicationEnabled(appContext, wechatPackage);
                        boolean hasAlipay = ExecutorStatus.isApplicationEnabled(appContext, alipayPackage);
                        // A new list each time, so that a later "number" payload indexes exactly
                        // the order shown on the card just sent.
                        appList = new ArrayList<String>();
                        appList.add(wechatPackage);
                        appList.add(alipayPackage);
                        Collections.sort(appList, new AppSelectorManager.MyComparator());
                        // Only money has a flip-screen shortcut. Flip state 1 opens the component
                        // looked up by the pay_name string, and that skips appList and every
                        // default app.
                        int FlipState = DeviceUtils.getFlipState();
                        if (FlipState == 1 && controller.equals("money")) {
                            Intent pay_intent = new Intent();
                            if(ActivityFlagUtil.needsNewTask()){
                                pay_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            // The lookup must return exactly two parts, a package and a class. Any
                            // other result re-posts the request as setting.on_off_control with
                            // operation open and controller money.
                            String[] classflipArr = IntentUtils.queryFlipComponent(AgentApplication.getContext().getString(R.string.pay_name));
                            if (classflipArr != null && classflipArr.length == 2) {
                                pay_intent.setComponent(new ComponentName(classflipArr[0], classflipArr[1]));
                                appContext.startActivity(pay_intent);
                                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                            } else {
                                Map<String, String> payLoads = new HashMap<String, String>();
                                payLoads.put("operation", "open");
                                payLoads.put("controller", "money");
                                IntentUtils.postPayloadEvent("setting.on_off_control", payLoads);
                            }
                            EventDispatcher.getInstance().onRespone("success");
                            return;
                        }
                        // A stored default skips the choice card only if it names one of the two
                        // packages. An empty or unknown value falls through to the card below.
                        if (hasWechat && hasAlipay) {
                            settingsPrefs = appContext.getSharedPreferences(settingsActionInfoName, Context.MODE_PRIVATE);
                            if (controller.equals("scan")) {
                                String scanPackageName = settingsPrefs.getString(scanKey, null);
                                if (!TextUtils.isEmpty(scanPackageName)) {
                                    if (wechatPackage.equals(scanPackageName)) {
                                        wechatScan();
                                        return;
                                    } else if (alipayPackage.equals(scanPackageName)) {
                                        alipayScan();
                                        return;
                                    }
                                }
                            } else if (controller.equals("money")) {
                                String moneyPackageName = settingsPrefs.getString(moneyKey, null);
                                if (!TextUtils.isEmpty(moneyPackageName)) {
                                    if (wechatPackage.equals(moneyPackageName)) {
                                        wechatPayment();
                                        return;
                                    } else if (alipayPackage.equals(moneyPackageName)) {
                                        alipayPayment();
                                        return;
                                    }
                                }
                            } else if (controller.equals("receive_money")) {
                                String receivemoneyPackageName = settingsPrefs.getString(receiveMoneyKey, null);
                                if (!TextUtils.isEmpty(receivemoneyPackageName)) {
                                    if (wechatPackage.equals(receivemoneyPackageName)) {
                                        wechatReceiveMoney();
                                        return;
                                    } else if (alipayPackage.equals(receivemoneyPackageName)) {
                                        alipayReceiveMoney();
                                        return;
                                    }
                                }
                            } else if (controller.equals("remaining")) {
                                String remainingPackageName = settingsPrefs.getString(remainingKey, null);
                                if (!TextUtils.isEmpty(remainingPackageName)) {
                                    if (wechatPackage.equals(remainingPackageName)) {
                                        sendWechatCommand(icommand, controller);
                                        return;
                                    } else if (alipayPackage.equals(remainingPackageName)) {
                                        alipayRemaining();
                                        return;
                                    }
                                }
                            } else if (controller.equals("bill")) {
                                String billPackageName = settingsPrefs.getString(billKey, null);
                                if (!TextUtils.isEmpty(billPackageName)) {
                                    if (wechatPackage.equals(billPackageName)) {
                                        sendWechatCommand(icommand, controller);
                                        return;
                                    } else if (alipayPackage.equals(billPackageName)) {
                                        alipayBill();
                                        return;
                                    }
                                }
                            } else if (controller.equals("card_bag")) {
                                String cardBagPackageName = settingsPrefs.getString(cardBagKey, null);
                                if (!TextUtils.isEmpty(cardBagPackageName)) {
                                    if (wechatPackage.equals(cardBagPackageName)) {
                                        sendWechatCommand(icommand, controller);
                                        return;
                                    } else if (alipayPackage.equals(cardBagPackageName)) {
                                        alipayCardBag();
                                        return;
                                    }
                                }
                            } else if (controller.equals("boarding_code")) {
                                String cardBagPackageName = settingsPrefs.getString(boardingCodeKey, null);
                                if (!TextUtils.isEmpty(cardBagPackageName)) {
                                    if (wechatPackage.equals(cardBagPackageName)) {
                                        startWeChatBoardingCode();
                                        return;
                                    } else if (alipayPackage.equals(cardBagPackageName)) {
                                        startAlipayBoardingCode();
                                        return;
                                    }
                                }
                            }
                            // chooseType tells the "number" route to launch rather than install.
                            // The reply is userinteraction, and the launch waits for the user's
                            // answer.
                            chooseType = "appchoose";
                            AppSelectorManager.getInstance().requestUserChoose(appList, intent, SETTINGS_PACKAGE, appContext.getString(R.string.app_user_choose_tips));
                            EventDispatcher.getInstance().onRespone("userinteraction");
                        } else if (!hasWechat && !hasAlipay) {
                            // Entries 1 and 2 open the store for that package, and 3 cancels, as
                            // handled in the "number" route.
                            chooseType = "installchoose";
                            AppSelectorManager.getInstance().requestInstallListCard(intent, appList, SETTINGS_PACKAGE);
                            EventDispatcher.getInstance().onRespone("userinteraction");
                            return;
                        } else if (hasWechat) {
                            if (controller.equals("scan")) {
                                wechatScan();
                            } else if (controller.equals("money")) {
                                wechatPayment();
                            } else if (controller.equals("receive_money")) {
                                wechatReceiveMoney();
                            } else if (controller.equals("remaining") || controller.equals("bill") || controller.equals("card_bag")) {
                                sendWechatCommand(icommand, controller);
                            } else if (controller.equals("boarding_code")) {
                                startWeChatBoardingCode();
                            }
                        } else if (hasAlipay) {
                            if (controller.equals("scan")) {
                                alipayScan();
                            } else if (controller.equals("money")) {
                                alipayPayment();
                            } else if (controller.equals("receive_money")) {
                                alipayReceiveMoney();
                            } else if (controller.equals("remaining")) {
                                alipayRemaining();
                            } else if (controller.equals("bill")) {
                                alipayBill();
                            } else if (controller.equals("card_bag")) {
                                alipayCardBag();
                            } else if (controller.equals("boarding_code")) {
                                startAlipayBoardingCode();
                            }
                        }
                    } else {
                        // Flip state 1 returns to the home screen for every off request. Otherwise
                        // getCurrentApp decides. For the alipayPackage app, any of six known pages
                        // on top triggers a force stop. For the wechatPackage app, the wallet or
                        // scanner page triggers one. Any other foreground app or page gets the
                        // cannot-execute tip.
                        if (DeviceUtils.getFlipState() == 1) {
                            AppLaunchUtil2.goToHome();
                            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
                            EventDispatcher.getInstance().onRespone("success");
                            return;
                        }
                        if (EventDispatcher.getInstance().getCurrentApp().equals("com.eg.android.AlipayGphone")) {
                            if (isAlipayScanTop() || isAlipayPayTop() || isAlipayReceiveTop() || isAlipayRemainingTop() || isAlipayBillTop() || isAlipayCardBagTop()) {
                                AppStateUtils.forceStopPackage(appContext, alipayPackage);
                            } else {
                                nlgText = appContext.getString(R.string.setting_interface_cannot_excutor_tips);
                                EventDispatcher.getInstance().requestDisplay(nlgText);
                                EventDispatcher.getInstance().onRespone("success");
                                return;
                            }
                        } else if (EventDispatcher.getInstance().getCurrentApp().equals(wechatPackage)) {
                            // Wechat bill not support close yet
                            if ("remaining".equals(controller) || "bill".equals(controller) || "card_bag".equals(controller)) {
                                // Closing remaining, bill or card_bag in the wechatPackage app is
                                // refused with err_intent_start_failure before any top-page check.
                                EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.wechat_bill_no_support));
                                EventDispatcher.getInstance().onResponseForFailure("err_intent_start_failure");
                                return;
                            }
                            if (isWechatWalletTop() || isWechatScanTop()) {
                                AppStateUtils.forceStopPackage(appContext, wechatPackage);
                            } else {
                                nlgText = appContext.getString(R.string.setting_interface_cannot_excutor_tips);
                                EventDispatcher.getInstance().requestDisplay(nlgText);
                                EventDispatcher.getInstance().onRespone("success");
                                return;
                            }
                        } else {
                            nlgText = appContext.getString(R.string.setting_interface_cannot_excutor_tips);
                            EventDispatcher.getInstance().requestDisplay(nlgText);
                            EventDispatcher.getInstance().onRespone("success");
                            return;
                        }
                        // This is reached only after a force stop, and nlgText still holds the
                        // command's own text here.
                        EventDispatcher.getInstance().requestNlg(nlgText, true);
                        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
                        EventDispatcher.getInstance().onRespone("userinteraction");
                    }
                    break;
                case "online_recogn":
                    ExecutorStatus.getInstance().setNumberMarkRecognize(isOn);
                    EventDispatcher.getInstance().requestNlg(nlgText, true);
                    requestSettingsSwitchCard(nlgText, 13, isOn);
                    EventDispatcher.getInstance().onRespone("success");
                    break;
                case "easy_touch":
                    // The floating_ball_has_auth_net_permission secure setting, read as 0 when
                    // unset, gates direct toggling. Without it, an on request speaks the TTS text
                    // and shows a card that adds the non-spoken text, and the confirm route then
                    // grants and enables. An off request only writes 0.
                    if (Settings.Secure.getInt(appContext.getContentResolver(),
                            "floating_ball_has_auth_net_permission", 0) == 1) {
                        if (isOn) {
                            Settings.Secure.putInt(appContext.getContentResolver(),
                                    "floating_ball_enabled", 1);
                        } else {
                            Settings.Secure.putInt(appContext.getContentResolver(),
                                    "floating_ball_enabled", 0);
                        }
                        EventDispatcher.getInstance().requestDisplay(nlgText);
                        EventDispatcher.getInstance().onRespone("success");
                    } else {
                        if (isOn) {
                            currentController = controller;
                            String confirmText = appContext.getString(R.string.setting_comfirm_right_go);
                            String cancelText = appContext.getString(R.string.setting_command_cancel);
                            nlgText = appContext.getString(R.string.setting_floating_ball_tips_tts);
                            String distrubText2 = appContext.getString(R.string.setting_floating_ball_tips_no_tts);
                            Map<String, String> mPayload = CardParams.buildCard(intent, SETTINGS_PACKAGE, "", 0, confirmText, cancelText);
                            EventDispatcher.getInstance().requestNlg(nlgText, true);
                            SelectCardData selectCardData = new SelectCardData(nlgText + distrubText2, cancelText, confirmText);
                            EventDispatcher.getInstance().requestCardView(selectCardData, mPayload);
                            EventDispatcher.getInstance().onRespone("userinteraction");
                        } else {
                            Settings.Secure.putInt(appContext.getContentResolver(),
                                    "floating_ball_enabled", 0);
                            EventDispatcher.getInstance().requestDisplay(nlgText);
                            EventDispatcher.getInstance().onRespone("success");
                        }
                    }
                    break;
                case "esports_mode":
                    // When the gamecube package version is 8000 or higher, that app's page is
                    // opened instead of toggling, and a fixed tip is spoken. Older versions write
                    // electroic_mode_enabled directly, and only open and close are handled.
                    if (AppSelectUtil.getAppVersion(appContext, "com.vivo.gamecube") >= 8000) {
                        Intent gameIntent = new Intent();
                        gameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        gameIntent.setAction("com.vivo.gamecube.GAMECUBE");
                        ActivityLauncher.startActivitySafely(appContext, gameIntent);
                        nlgText = appContext.getString(R.string.setting_refuse_call_choose_tipstwo);
                        EventDispatcher.getInstance().requestNlg(nlgText, true);
                        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
                        EventDispatcher.getInstance().onRespone("success");
                    } else {
                        if ("open".equals(isOpen)) {
                            ExecutorStatus.setSettingsEnable("electroic_mode_enabled", true);
                            requestSettingsSwitchCard(appContext.getString(R.string.esports_mode_already_on), 19, true);
                            nlgText = appContext.getString(R.string.esports_mode_already_on);
                            EventDispatcher.getInstance().requestNlg(nlgText, true);
                            EventDispatcher.getInstance().onRespone("success");
                        }
                        if ("close".equals(isOpen)) {
                            ExecutorStatus.setSettingsEnable("electroic_mode_enabled", false);
                            requestSettingsSwitchCard(appContext.getString(R.string.esports_mode_already_off), 19, false);
                            nlgText = appContext.getString(R.string.esports_mode_already_off);
                            EventDispatcher.getInstance().requestNlg(nlgText, true);
                            EventDispatcher.getInstance().onRespone("success");
                        }
                    }
                    break;
                case "drive_mode":
                    // isProductMatch(0) refuses first. Then the request is refused when neither
                    // car-mode flavour is supported.
                    if (DeviceUtils.isProductMatch(0)) {
                        EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_no_support_tips));
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    if (!ExecutorStatus.isCarModeSupported() && !ExecutorStatus.isJoviCarModeSupported()) {
                        EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_no_support_tips));
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    if (isOn && (SpeechManager.getInstance().isDuplexEnabled() || SpeechManager.getInstance().isContinuousDialogueEnabled())){
                        SpeechManager.getInstance().endSceneForced(true);
                    }
                    // setCarMode is applied before the authorize check, so an on request without
                    // authorization still passes isOn to setCarMode and only changes the card.
                    ExecutorStatus.setCarMode(isOn);
                    // The setting reads as 1 when unset. Any other value turns an on request into
                    // a plain answer card with the permission tip instead of the switch card.
                    int authorize = Settings.System.getInt(appContext.getContentResolver(),
                            "vivo.jovi.carmode.authorize", 1);
                    if (authorize == 1) {
                        requestSettingsSwitchCard(nlgText, 18, isOn);
                    } else {
                        if (!isOn) {
                            requestSettingsSwitchCard(nlgText, 18, false);
                        } else {
                            nlgText = appContext.getString(R.string.carmode_permission_tip);
                            EventDispatcher.getInstance().requestCardView(new AnswerCardData(nlgText));
                        }
                    }
                    // requestNlg gets false here, and the float window is dismissed after 6000 ms,
                    // where most other cases dismiss at 0.
                    EventDispatcher.getInstance().requestNlg(nlgText, false);
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(6 * 1000, false);
                    EventDispatcher.getInstance().onRespone("success");
                    break;
                case "dark_mode":
                    // A positive result shows the switch card and speaks the text. -1 opens the
                    // display settings page and shows the
                    // setting_open_nightmode_fail_due_to_dc_mode text. 0 and every other value get
                    // the not-supported text.
                    int nightModeResult = ExecutorStatus.setNightMode(isOn);
                    LogUtils2.debug("SwitchHandler", "dark_mode openSuccess: " + nightModeResult);
                    if (nightModeResult > 0) {
                        requestSettingsSwitchCard(nlgText, 39, isOn);
                        EventDispatcher.getInstance().requestNlg(nlgText, true);
                        EventDispatcher.getInstance().onRespone("success");
                    } else if (nightModeResult == -1) {
                        openDisplaySettings();
                        EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_open_nightmode_fail_due_to_dc_mode));
                        EventDispatcher.getInstance().onRespone("success");
                    } else {
                        EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_no_support_nightmode_nlg));
                        EventDispatcher.getInstance().onRespone("success");
                    }
                    break;
                case "nfc":
                    // The request is refused when isEseSupported is false, and then when policy 34
                    // is disallowed. "open_page" only opens the NFC settings page, and a false
                    // result from setNfcEnabled replies system_other.
                    if (ExecutorStatus.isEseSupported()) {
                        if (!CustomManager.getInstance().isFeatureAllowed(34)) {
                            EventDispatcher.getInstance().requestDisplay(AgentApplication.getContext().getString(R.string.custom_nfc_disable_tip));
                            EventDispatcher.getInstance().onRespone("success");
                            return;
                        }
                        if ("open_page".equals(isOpen)) {
                            openNfcSettings();
                            EventDispatcher.getInstance().requestDisplay(nlgText);
                            EventDispatcher.getInstance().onRespone("success");
                            return;
                        }
                        if (!ExecutorStatus.setNfcEnabled(isOn)) {
                            EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_fail_tips));
                            EventDispatcher.getInstance().onResponseForFailure("system_other");
                            return;
                        }
                        if (!TextUtils.isEmpty(isOpen)) {
                            if ("open".equals(isOpen)) {
                                requestSettingsSwitchCard(nlgText, 40, true);
                                EventDispatcher.getInstance().requestNlg(nlgText, true);
                                EventDispatcher.getInstance().onRespone("success");
                            } else if ("close".equals(isOpen)) {
                                requestSettingsSwitchCard(nlgText, 40, false);
                                EventDispatcher.getInstance().requestNlg(nlgText, true);
                                EventDispatcher.getInstance().onRespone("success");
                            }
                        }
                    } else {
                        EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_no_support_nfc));
                        EventDispatcher.getInstance().onRespone("success");
                    }
                    break;
                case "save_dataflow_mode":
                    // open and close change restrict-background and show a type 49 card. Any other
                    // operation opens the data saver settings page and shows nlgText.
                    if (ExecutorStatus.isRestrictedDataAccessSupported(appContext)) {
                        if (!CustomManager.getInstance().isFeatureAllowed(75)) {
                            EventDispatcher.getInstance().requestDisplay(AgentApplication.getContext().getString(R.string.custom_save_dataflow_mode_tip));
                            EventDispatcher.getInstance().onRespone("success");
                            return;
                        }
                        if ("open".equals(isOpen)) {
                            ExecutorStatus.setRestrictBackground(true);
                            requestSettingsSwitchCard(nlgText, 49, true);
                            EventDispatcher.getInstance().requestNlg(nlgText, true);
                            EventDispatcher.getInstance().onRespone("success");
                        } else if ("close".equals(isOpen)) {
                            ExecutorStatus.setRestrictBackground(false);
                            requestSettingsSwitchCard(nlgText, 49, false);
                            EventDispatcher.getInstance().requestNlg(nlgText, true);
                            EventDispatcher.getInstance().onRespone("success");
                        } else {
                            openDataSaverSettings();
                            EventDispatcher.getInstance().requestDisplay(nlgText);
                            EventDispatcher.getInstance().onRespone("success");
                        }
                    } else {
                        EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_no_support_tips));
                        EventDispatcher.getInstance().onRespone("success");
                    }
                    break;
                // open and close write the inversion setting. Any other operation opens the
                // accessibility settings page chosen by ROM version.
                case "color_reverse":
                    if ("open".equals(isOpen)) {
                        ExecutorStatus.setSettingsEnable("accessibility_display_inversion_enabled", true);
                        requestSettingsSwitchCard(nlgText, 50, true);
                        EventDispatcher.getInstance().requestNlg(nlgText, true);
                        EventDispatcher.getInstance().onRespone("success");
                    } else if ("close".equals(isOpen)) {
                        ExecutorStatus.setSettingsEnable("accessibility_display_inversion_enabled", false);
                        requestSettingsSwitchCard(nlgText, 50, false);
                        EventDispatcher.getInstance().requestNlg(nlgText, true);
                        EventDispatcher.getInstance().onRespone("success");
                    } else {
                        openAccessibilitySettings();
                        EventDispatcher.getInstance().requestDisplay(nlgText);
                        EventDispatcher.getInstance().onRespone("success");
                    }
                    break;
                // handleWakeupKey sends the reply itself, so this case only delegates.
                case "power_button_awake":
                    handleWakeupKey(nlgText, isOn);
                    break;
                // Without wireless charge support the request is refused with a display-only text.
                // An open request only calls notifyReverseChargeState and shows no card. Every
                // other operation switches reverse charging off and speaks the fixed close text.
                case "reverse_charging":
                    if (!ExecutorStatus.isWirelessChargeSupported()) {
                        String reverseChargeDisplay = appContext.getString(R.string.setting_reverse_charge_not_support);
                        EventDispatcher.getInstance().requestDisplay(reverseChargeDisplay);
                        EventDispatcher.getInstance().onRespone("success");
                        return;
                    }
                    if ("open".equals(isOpen)) {
                        ExecutorStatus.notifyReverseChargeState(true);
                    } else {
                        ExecutorStatus.setReverseWirelessCharge(appContext, false);
                        String reverseChargeClose = appContext.getString(R.string.setting_reverse_charge_close);
                        requestSettingsSwitchCard(reverseChargeClose, 53, false);
                        EventDispatcher.getInstance().requestNlg(reverseChargeClose, true);
                    }
                    EventDispatcher.getInstance().onRespone("success");
                    break;
                // A null bundle and status 0 give the too-low-version text. For status 1 or -1, a
                // request that matches the current state only reports it; otherwise
                // updateSwitchStatus is called with the opposite value, and a false result swaps
                // in the failure tip. Status -2 gives the unsupported text, and other values keep
                // nlgText. Example: status -1 and an on request call updateSwitchStatus with 1.
                case "car_dark_mode": {
                    Bundle carAutoDarkModeBundle = DisplayManager.getInstance().getSwitchStatus("car_dark_mode");
                    if (carAutoDarkModeBundle != null) {
                        int autoDarkModeStatus = carAutoDarkModeBundle.getInt("car_dark_mode");
                        LogUtils2.debug("SwitchHandler", "get car dark mode switch status: " + carAutoDarkModeBundle + ", result: " + autoDarkModeStatus + ", isOpen: " + isOn);
                        boolean success;
                        if (autoDarkModeStatus == 0) {
                            nlgText = appContext.getString(R.string.carlife_no_support_due_to_too_low_version);
                        } else if (autoDarkModeStatus == 1) {
                            if (isOn) {
                                nlgText = appContext.getString(R.string.carlife_already_open_dark_mode);
                            } else {
                                success = DisplayManager.getInstance().updateSwitchStatus("car_dark_mode", -1, null, null);
                                LogUtils2.debug("SwitchHandler", "dark_mode close success: " + success);
                                if (!success) {
                                    nlgText = appContext.getString(R.string.setting_fail_tips);
                                }
                            }
                        } else if (autoDarkModeStatus == -1) {
                            if (!isOn) {
                                nlgText = appContext.getString(R.string.carlife_already_close_dark_mode);
                            } else {
                                success = DisplayManager.getInstance().updateSwitchStatus("car_dark_mode", 1, null, null);
                                LogUtils2.debug("SwitchHandler", "dark_mode open success: " + success);
                                if (!success) {
                                    nlgText = appContext.getString(R.string.setting_fail_tips);
                                }
                            }
                        } else if (autoDarkModeStatus == -2) {
                            nlgText = appContext.getString(R.string.carlife_no_support_dark_mode);
                        }
                    } else {
                        nlgText = appContext.getString(R.string.carlife_no_support_due_to_too_low_version);
                    }
                    EventDispatcher.getInstance().requestNlg(nlgText, true);
                    EventDispatcher.getInstance().onRespone("success");
                    break;
                }
                // Same status handling as car_dark_mode, but for the auto_start_dark_mode switch
                // and its own already-open and already-closed texts.
                case "car_auto_dark_mode": {
                    Bundle carAutoDarkModeBundle = DisplayManager.getInstance().getSwitchStatus("auto_start_dark_mode");
                    LogUtils2.debug("SwitchHandler", "get car auto start dark mode switch status: " + carAutoDarkModeBundle);
                    if (carAutoDarkModeBundle != null) {
                        int autoDarkModeStatus = carAutoDarkModeBundle.getInt("auto_start_dark_mode");
                        boolean success;
                        if (autoDarkModeStatus == 0) {
                            nlgText = appContext.getString(R.string.carlife_no_support_due_to_too_low_version);
                        } else if (autoDarkModeStatus == 1) {
                            if (isOn) {
                                nlgText = appContext.getString(R.string.carlife_already_open_auto_start_dark_mode);
                            } else {
                                success = DisplayManager.getInstance().updateSwitchStatus("auto_start_dark_mode", -1, null, null);
                                LogUtils2.debug("SwitchHandler", "auto start dark_mode close success: " + success);
                                if (!success) {
                                    nlgText = appContext.getString(R.string.setting_fail_tips);
                                }
                            }
                        } else if (autoDarkModeStatus == -1) {
                            if (!isOn) {
                                nlgText = appContext.getString(R.string.carlife_already_close_auto_start_dark_mode);
                            } else {
                                success = DisplayManager.getInstance().updateSwitchStatus("auto_start_dark_mode", 1, null, null);
                                LogUtils2.debug("SwitchHandler", "auto start dark_mode open success: " + success);
                                if (!success) {
                                    nlgText = appContext.getString(R.string.setting_fail_tips);
                                }
                            }
                        } else if (autoDarkModeStatus == -2) {
                            nlgText = appContext.getString(R.string.carlife_no_support_dark_mode);
                        }
                    } else {
                        nlgText = appContext.getString(R.string.carlife_no_support_due_to_too_low_version);
                    }
                    EventDispatcher.getInstance().requestNlg(nlgText, true);
                    EventDispatcher.getInstance().onRespone("success");
                    break;
                }
                // The operation is ignored. When isAnswerExist holds, voice control settings are
                // opened; otherwise the reply is no_support.
                case "quick_awake":
                    if (VoiceControlUtils.isAnswerExist()) {
                        VoiceControlUtils.openVoiceControlSettings(appContext);
                        nlgText = appContext.getString(R.string.incall_voice_ctl_jump_tts);
                        EventDispatcher.getInstance().requestDisplay(nlgText);
                        EventDispatcher.getInstance().onRespone("success");
                    } else {
                        nlgText = appContext.getString(R.string.incall_voice_ctl_unsupport_tts);
                        EventDispatcher.getInstance().requestDisplay(nlgText);
                        EventDispatcher.getInstance().onRespone("no_support");
                    }
                    break;
                // The component string names the accessibility service that
                // setAccessibilityServiceEnabled turns on or off. A type 57 switch card then
                // reflects isOn.
                case "talkback":
                    ComponentName name = ComponentName.unflattenFromString("com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService");
                    ExecutorStatus.getInstance().setAccessibilityServiceEnabled(name, isOn);
                    requestSettingsSwitchCard(nlgText, 57, isOn);
                    EventDispatcher.getInstance().requestNlg(nlgText, true);
                    EventDispatcher.getInstance().onRespone("success");
                    break;
                default:
                    String setErrorTips = appContext.getString(R.string.setting_fail_tips);
                    EventDispatcher.getInstance().requestDisplay(setErrorTips);
                    EventDispatcher.getInstance().onResponseForFailure("no_support");
                    break;
            }
        } else {
            // A command without a payload cannot name a controller, so it is reported as
            // nlu_data_error.
            String setErrorTips = appContext.getString(R.string.setting_fail_tips);
            EventDispatcher.getInstance().requestDisplay(setErrorTips);
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");

        }
    }

    /**
     * This handler does nothing here. Its commands arrive through handleCommand.
     */
    @Override
    public void handleCommandWithPayload(String message, Map<String, String> data){
    }

    /**
     * Calling this again does nothing, because sensorManager is set to null after the first
     * unregister. That covers the listener's own call followed by the handler's call at the end of
     * the request.
     */
    private void unregisterSensorListener() {
        if (null != sensorManager) {
            try {
                sensorManager.unregisterListener(sensorListener);
                sensorManager = null;
            } catch (Exception e) {
                LogUtils2.error("SwitchHandler", "error is:", e);
            }
        }
    }

    // Blocks up to one second until the silence key sensor reports its state
    private void waitForSensorEvent(Sensor sensor) {
        // The listener is registered before the lock is taken. The wait ends either on notifyAll
        // from onSensorChanged or after 1000 ms, and the caller cannot tell which.
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        synchronized (sensorLock) {
            try {
                LogUtils2.debug("SwitchHandler", "thread is block");
                // An interrupt is only logged and treated like a timeout, so the reply is still
                // built from the current silenceKeyValue.
                sensorLock.wait(1000);
            } catch (InterruptedException e) {
                LogUtils2.error("SwitchHandler", "error is:", e);
            }
        }
    }

    /**
     * Changes no setting. A mute request is answered with text chosen from the silence key
     * position and isOn. When there is no sensor manager or no such sensor, the reply asks the
     * user to act and carries a sound settings intent in its extras. That reply is success when
     * callingPkg is empty and failure otherwise.
     */
    private void handleSilenceKey(String callingPkg, boolean isOn) {
        Response.Builder builder = null;
        // The manager is kept in the field so that the listener and unregisterSensorListener can
        // reach it. Both set it back to null when done.
        sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(SILENCE_KEY_SENSOR_TYPE, true);
            if (sensor != null) {
                // The payload holds silenceKeyValue as it is after waiting. On a timeout that is
                // the previous reading, or -1 if no reading has arrived since the handler was created.
                waitForSensorEvent(sensor);
                builder = Response.builder("success").appendPayload("silenceKey",String.valueOf(silenceKeyValue));
                // Four texts in all. Position 1 uses the closed-key pair and every other value the
                // opened-key pair, each split by isOn.
                if (silenceKeyValue != 1) {
                    //静音按键打开模式
                    builder.setNlg(appContext.getString(isOn ?
                                    R.string.setting_silencekey_opened_open_mute
                                    : R.string.setting_silencekey_opened_close_mute)
                            ,true);
                } else {
                    //静音按键关闭模式
                    builder.setNlg(appContext.getString(isOn ?
                                    R.string.setting_silencekey_closed_open_mute
                                    : R.string.setting_silencekey_closed_close_mute)
                            ,true);
                }
            }
        }
        // builder is still null only when no manager or no sensor was found. A sensor that never
        // reported still produces a success reply above.
        if (builder == null) {
            builder = TextUtils.isEmpty(callingPkg) ? Response.builder("success") : Response.builder("failure");
            builder.setActionType(2)
                    .setNlg(appContext.getString(R.string.setting_user_do_tips), true)
                    .appendExtras("float_dismiss_duration_ms", 0)
                    .appendExtras("float_dis_wait_tts", DisplayManager.getInstance().isCarDisplayConnected())
                    .appendExtras("extra_intent", buildSoundSettingsIntent());
        }
        EventDispatcher.getInstance().dispatchResponse(builder.build());
        // This runs on every path, so a listener that never fired is removed once the reply has
        // been dispatched.
        unregisterSensorListener();
    }

    /**
     * Same sensor wait as handleSilenceKey; ringVibratorState then picks the action. With the key
     * in any position other than 1, "1" only replies with the switch-ring text, while "2" or any
     * other value calls setMuteVibration and adds type 56. With the key at 1, "2" only replies,
     * while "1" or any other value calls setCallingVibration and adds type 55.
     */
    private void handleSilenceKeyVibrate(String callingPkg, boolean isOn, String ringVibratorState) {
        Response.Builder builder = null;
        sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(SILENCE_KEY_SENSOR_TYPE, true);
            if (sensor != null) {
                waitForSensorEvent(sensor);
                builder = Response.builder("success").appendPayload("silenceKey",String.valueOf(silenceKeyValue));
                // A null vibration_type matches neither "1" nor "2", so it takes the last branch
                // on both sides.
                if (silenceKeyValue != 1) {
                    //静音按键打开模式
                    if("1".equals(ringVibratorState)){
                        builder.setNlg(appContext.getString(R.string.setting_silencekey_opened_switch_ring_vibrate),true);
                    }else if("2".equals(ringVibratorState)){
                        ExecutorStatus.getInstance().setMuteVibration(isOn);
                        builder.setNlg(appContext.getString(isOn ?
                                        R.string.setting_silencekey_opened_open_mute_vibrate
                                        : R.string.setting_silencekey_opened_close_vibrate)
                                ,true).setUxType(5).appendPayload("type", String.valueOf(56))
                                .appendPayload("isOn", String.valueOf(isOn));
                    }else{
                        ExecutorStatus.getInstance().setMuteVibration(isOn);
                        builder.setNlg(appContext.getString(isOn ?
                                        R.string.setting_silencekey_opened_open_vibrate
                                        : R.string.setting_silencekey_opened_close_vibrate)
                                ,true).setUxType(5).appendPayload("type", String.valueOf(56))
                                .appendPayload("isOn", String.valueOf(isOn));
                    }
                } else {
                    //静音按键关闭模式
                    if("1".equals(ringVibratorState)){
                        // In closed-key mode, "1" and the default branch both call
                        // setCallingVibration, and they differ only in the text used when isOn is
                        // true.
                        ExecutorStatus.getInstance().setCallingVibration(isOn);
                        builder.setNlg(appContext.getString(isOn ?
                                        R.string.setting_silencekey_closed_open_ring_vibrate
                                        : R.string.setting_silencekey_closed_close_vibrate)
                                ,true).setUxType(5).appendPayload("type", String.valueOf(55))
                                .appendPayload("isOn", String.valueOf(isOn));
                    }else if("2".equals(ringVibratorState)){
                        builder.setNlg(appContext.getString(R.string.setting_silencekey_closed_open_mute),true);
                    }else{
                        ExecutorStatus.getInstance().setCallingVibration(isOn);
                        builder.setNlg(appContext.getString(isOn ?
                                        R.string.setting_silencekey_closed_open_vibrate
                                        : R.string.setting_silencekey_closed_close_vibrate)
                                ,true).setUxType(5).appendPayload("type", String.valueOf(55))
                                .appendPayload("isOn", String.valueOf(isOn));
                    }
                }
            }
        }
        if (builder == null) {
            builder = TextUtils.isEmpty(callingPkg) ? Response.builder("success") : Response.builder("failure");
            builder.setActionType(2)
                    .setNlg(appContext.getString(R.string.setting_user_do_tips), true)
                    .appendExtras("float_dismiss_duration_ms", 0)
                    .appendExtras("float_dis_wait_tts", DisplayManager.getInstance().isCarDisplayConnected())
                    .appendExtras("extra_intent", buildSoundSettingsIntent());
        }
        EventDispatcher.getInstance().dispatchResponse(builder.build());
        unregisterSensorListener();
    }

    /**
     * Only describes the launch, as an activity in the settings package started with NEW_TASK. The
     * wrapper travels in the response extras under extra_intent, and nothing is started here.
     */
    private IntentWrapper buildSoundSettingsIntent() {
        return IntentWrapper.buildActivity()
                .setClsName(SOUND_SETTINGS_ACTIVITY)
                .setPkgName(SETTINGS_PACKAGE)
                .appendFlag("NEW_TASK")
                .build();
    }

    /**
     * Rewrites the incoming command in place into a social.go_to command for the wechatPackage app
     * and sends it through EventDispatcher.sendIntentCommand. The controller picks a page:
     * remaining and wechat_remaining give wallet, bill and wechat_bill give bill, card_bag and
     * wechat_card_bag give cards. Each of these also saves the app as default. The bill page is
     * refused with err_intent_start_failure before anything is sent.
     */
    private void sendWechatCommand(IntentCommand icommand, String controller) {
        String page = null;
        int type = -1;
        // Process-alive state of the package, forwarded unchanged as the appisalive payload value.
        int i = AppStateUtils.getProcessAliveState(AgentApplication.getContext(),
                "com.tencent.mm");

        // An unknown controller leaves type at -1 and page at null, so no default is saved.
        if (!TextUtils.isEmpty(controller)) {
            switch (controller) {
                case "remaining":
                    type = 0;
                    break;
                case "wechat_remaining":
                    type = 1;
                    break;
                case "bill":
                    type = 2;
                    break;
                case "wechat_bill":
                    type = 3;
                    break;
                case "card_bag":
                    type = 4;
                    break;
                case "wechat_card_bag":
                    type = 5;
                    break;
                case "":
                    type = 6;
                    break;
            }
            switch (type) {
                case 0:
                case 1:
                    page = "wallet";
                    saveDefaultApp(remainingKey, "com.tencent.mm");
                    break;
                case 2:
                case 3:
                    page = "bill";
                    saveDefaultApp(billKey, "com.tencent.mm");
                    break;
                case 4:
                case 5:
                    page = "cards";
                    saveDefaultApp(cardBagKey, "com.tencent.mm");
                    break;
                case 6:
                    break;
            }
        }
        // page is put in even when null, so the receiver sees the key with no value for an unknown
        // controller.
        icommand.getPayload().put("page", page);
        // The default app has already been saved at this point, so a refused bill request still
        // records the wechatPackage app as the default for the bill key.
        if (!TextUtils.isEmpty(page) && "bill".equals(page)) {
            EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.wechat_bill_no_support));
            EventDispatcher.getInstance().onResponseForFailure("err_intent_start_failure");
            return;
        }
        // Intent, app name and package are overwritten, so the receiver treats the command as a
        // navigation request instead of a settings switch.
        icommand.setIntent("social.go_to");
        icommand.setAppName("wechat");
        icommand.setPackageName("com.tencent.mm");
        icommand.getPayload().put("appisalive", String.valueOf(i));
        icommand.getPayload().put("app", "com.tencent.mm");
        icommand.getPayload().put("app_name", appContext.getString(R.string.setting_package_wechat));
        // isDoubleApp tells the receiver whether isCloneAppAvilible reported a second copy of the
        // app.
        if (AppSelectUtil.isCloneAppAvilible(appContext, "com.tencent.mm")) {
            icommand.getPayload().put("isDoubleApp", String.valueOf(true));
        } else {
            icommand.getPayload().put("isDoubleApp", String.valueOf(false));
        }
        LogUtils2.debug("SwitchHandler", "sendWechatIntentCommand: intentCommand:" + new Gson().toJson(icommand));
        EventDispatcher.getInstance().sendIntentCommand(icommand);
        // notifyAgent2 comes after the command is sent here. The launch helpers call it before
        // starting their activity or service.
        notifyAgent2();
    }

    /**
     * nlgText here is the parameter, so replacing it leaves the field unchanged. When
     * isFeatureFlagSet holds, the wake-up switch is left alone and only the wakeup_by_ai_key text
     * is displayed. Otherwise it is set, shown as a type 52 card and spoken. Both paths reply
     * success.
     */
    private void handleWakeupKey(String nlgText, boolean newState) {
        if (ExecutorStatus.isFeatureFlagSet()) {
            nlgText = appContext.getString(R.string.wakeup_by_ai_key);
            EventDispatcher.getInstance().requestDisplay(nlgText);
        } else {
            ExecutorStatus.setPowerWakeup(newState);
            requestSettingsSwitchCard(nlgText, 52, newState);
            EventDispatcher.getInstance().requestNlg(nlgText, true);
        }
        EventDispatcher.getInstance().onRespone("success");
    }

    /**
     * Opens the platform NFC settings action. notifyAgent2 runs first, and NEW_TASK is added only
     * when needsNewTask holds.
     */
    private void openNfcSettings() {
        notifyAgent2();
        Intent intent = new Intent();
        intent.setAction("android.settings.NFC_SETTINGS");
        if(ActivityFlagUtil.needsNewTask()){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.startActivitySafely(appContext, intent);
    }

    /**
     * Opens the settings data saver screen by explicit component, with the same notifyAgent2 and
     * flag handling as openNfcSettings.
     */
    private void openDataSaverSettings() {
        notifyAgent2();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings" + "$DataSaverSummaryActivity"));
        if(ActivityFlagUtil.needsNewTask()){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.startActivitySafely(appContext, intent);
    }

    /**
     * The target screen depends on the ROM. isRomBelow9_2 selects the shortcuts accessibility
     * screen, and other ROMs get the general settings screen.
     */
    private void openAccessibilitySettings() {
        notifyAgent2();
        Intent intent = new Intent();
        if (RomVersionUtil.isRomBelow9_2()) {
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings"
                    + "$ShortcutsAccessibilityActivity"));
        } else {
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings"
                    + "$GeneralSettingsActivity"));
        }
        if(ActivityFlagUtil.needsNewTask()){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.startActivitySafely(appContext, intent);
    }

    /**
     * Opens the display settings screen by explicit component. The dark_mode case uses it when
     * setNightMode returns -1.
     */
    private void openDisplaySettings() {
        notifyAgent2();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings"
                + "$DisplaySettingsActivity"));
        if(ActivityFlagUtil.needsNewTask()){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.startActivitySafely(appContext, intent);
    }

    /**
     * Reaches ColorDisplayManager by reflection, creates it through its no-argument constructor
     * and calls setNightDisplayActivated. Any failure, such as a missing class or denied access,
     * is only logged, and the caller still replies success.
     */
    private void updateNightModeForR(boolean newState) {
        LogUtils2.debug("SwitchHandler", "updateNightModeStateForR: " + newState);
        try {
            Class clazz = Class.forName("android.hardware.display.ColorDisplayManager");
            Method method = clazz.getMethod("setNightDisplayActivated", boolean.class);
            Object object = clazz.newInstance();
            method.invoke(object, newState);
        } catch (Exception e) {
            LogUtils2.error("SwitchHandler", "set night mode for R: ", e);
        }
    }

    /**
     * Works asynchronously. getInstanceWithCallBack receives a dynamic proxy for
     * FtColorManager$CallBack, and the mode is applied only when the proxy's onCallBack runs,
     * reading nightModeEnabled at that moment. appContext is cast to AgentApplication for the
     * Application parameter, so this needs appContext to be that object. Any failure is logged.
     */
    private void updateNightModeState(boolean newState) {
        LogUtils2.debug("SwitchHandler", "updateNightModeState: " + newState);
        // The field is set before registration because the callback may run after this method has
        // returned.
        nightModeEnabled = newState;
        try {
            Class colorManagerClazz = Class.forName("vivo.common.FtColorManager");
            Class callBackClazz = Class.forName("vivo.common.FtColorManager$CallBack");
            Method method = colorManagerClazz.getMethod("getInstanceWithCallBack", Context.class, Application.class, callBackClazz);

            NightModeCallback nightModeCallback = new NightModeCallback();
            Class[] classArray = new Class[1];
            classArray[0] = callBackClazz;
            // The proxy lives in this class's loader and forwards every interface call to
            // NightModeCallback.
            Object object = Proxy.newProxyInstance(OnOffControlSettingHandler.class.getClassLoader(), classArray, nightModeCallback);
            method.invoke(null, appContext, (AgentApplication) appContext, object);
        } catch (Exception e) {
            LogUtils2.error("SwitchHandler", " updateNightModeState exception: ", e);
        }
    }

    /**
     * Handles every method of the proxied interface but acts only on onCallBack. It takes the
     * first argument as the color manager instance. The mode is the eye-care constant when
     * nightModeEnabled is true; otherwise it is the color-temperature or the normal constant,
     * depending on isColorTempSupported. On RET_SUCCESS the mode also becomes the default and a
     * night mode change broadcast is sent.
     */
    class NightModeCallback implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method callbackMethod, Object[] args) throws Throwable {

            if ("onCallBack".equals(callbackMethod.getName())) {
                Class colorManagerClass = Class.forName("vivo.common.FtColorManager");
                // Constants are read from static fields by reflection and not written as literals.
                // get ignores its argument for static fields.
                int retSuccess = ((Integer) colorManagerClass.getField("RET_SUCCESS").get(colorManagerClass)).intValue();
                int mode;
                if (ActivityFlagUtil.isColorTempSupported()) {
                    mode = ((Integer) colorManagerClass.getField("COLOR_MODE_COLORTEMP").get(colorManagerClass)).intValue();
                } else {
                    mode = ((Integer) colorManagerClass.getField("COLOR_MODE_NORMAL").get(colorManagerClass)).intValue();
                }
                // The eye-care mode overrides the mode chosen just above, so the color-temperature
                // check matters only when turning night mode off.
                if (nightModeEnabled) {
                    mode = ((Integer) colorManagerClass.getField("COLOR_MODE_EYE_CARE").get(colorManagerClass)).intValue();
                }
                Method method = colorManagerClass.getMethod("setActiveModeWithAm", new Class[]{Integer.TYPE});
                // setActiveModeWithAm is called on the instance passed to the callback, and its
                // int result is compared with RET_SUCCESS.
                int ret = ((Integer) method.invoke(args[0], mode)).intValue();
                if (ret == retSuccess) {
                    LogUtils2.info("SwitchHandler", "updateNightModeState >>> SUCCESS TO SET " + mode);
                    Method method1 = colorManagerClass.getMethod("setDefaultMode", new Class[]{Integer.TYPE});
                    method1.invoke(args[0], mode);
                    ActivityLauncher.sendBroadcastSafely(appContext, new Intent("com.vivo.night.mode.change.intent"));
                } else {
                    LogUtils2.info("SwitchHandler", "updateNightModeState >>> FAIL TO SET " + mode);
                }
            }
            return null;
        }
    }

    /**
     * Writes 1 or 0 to the setting key supplied by FlashlightSettingUtil. An on request with flip
     * state 1 while back_flip_flashlight_remind is 0 replaces nlgText with the
     * open_flashlight_tips text and clears flashlightOn. Every other completed path sets
     * flashlightOn to true.
     */
    private void switchFlashlight(boolean isOn) {
        LogUtils2.debug("SwitchHandler", "switch flash light status : " + isOn);
        try {
            if (isOn) {
                Settings.System.putInt(appContext.getContentResolver(), FlashlightSettingUtil.getFlashlightKey(), 1);
                if (DeviceUtils.getFlipState() == 1
                        && Settings.System.getInt(appContext.getContentResolver(), "back_flip_flashlight_remind", 0) == 0) {
                    nlgText = AgentApplication.getContext().getString(R.string.open_flashlight_tips);
                    LogUtils2.debug("SwitchHandler", "first show dialog in flip outside");
                    flashlightOn = false;
                } else {
                    flashlightOn = true;
                }
            } else {
                Settings.System.putInt(appContext.getContentResolver(), FlashlightSettingUtil.getFlashlightKey(), 0);
                flashlightOn = true;
            }
        } catch (Exception e) {
            // An exception is logged at info level and leaves flashlightOn as handleCommand set
            // it, which is true.
            LogUtils2.info("SwitchHandler", "switchFlashLight: " + e);
        }
    }

    /**
     * Calls StatusBarManager.toggleSplitScreen by reflection. A failure is logged and otherwise
     * ignored, and waitAndNotifyMultiWindow notices the unchanged state afterwards.
     */
    private void toggleSplitScreen() {
        statusBarManager = (StatusBarManager) appContext.getSystemService("statusbar");
        try {
            Method method = Class.forName("android.app.StatusBarManager").getMethod("toggleSplitScreen");
            method.setAccessible(true);
            method.invoke(statusBarManager);
        } catch (Exception e) {
            LogUtils2.info("SwitchHandler", "entrySplitScreen: " + e);
            LogUtils2.error("SwitchHandler", "", e);
        }
    }

    /**
     * Sends the start broadcast first and then starts the super power save service with a start
     * action. Both go through the ActivityLauncher wrappers, and no outcome is checked here.
     */
    private void startSuperPowerSave(boolean enable) {
        Intent intent1 = new Intent("intent.action.super_power_save");
        intent1.putExtra("sps_action", "start");
        ActivityLauncher.sendBroadcastSafely(appContext, intent1);
        Intent intent2 = new Intent("intent.action.SUPER_POWER_SAVE_SERVICE");
        intent2.putExtra("service_action", "start");
        intent2.setPackage("com.bbk.SuperPowerSave");
        ActivityLauncher.startServiceSafely(appContext, intent2);
    }

    /**
     * Launches a mini program through WeChatAppletLauncher, records the wechatPackage app as
     * default for boarding_code, speaks the open tip and replies success. It makes no notifyAgent2
     * call, unlike the deep-link helpers.
     */
    private void startWeChatBoardingCode() {
        LogUtils2.debug("SwitchHandler", "startWeChatBoardingCode");
        WeChatAppletLauncher.startWeChatApplet(appContext, "<WECHAT_MINI_PROGRAM_ID>");
        saveDefaultApp(boardingCodeKey, "com.tencent.mm");
        String opentips = appContext.getString(R.string.setting_command_open_tips);
        EventDispatcher.getInstance().requestNlg(opentips, true);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
        EventDispatcher.getInstance().onRespone("success");
    }

    /**
     * Opens the page through an alipays deep link and records the alipayPackage app as default for
     * boarding_code.
     */
    private void startAlipayBoardingCode() {
        Intent intent_alipay = new Intent();
        intent_alipay.setData(Uri.parse("alipays://platformapi/startapp?appId=200011235&chInfo=<ALIPAY_PARTNER_ID>&sceneCode=KF_CHANGSHANG&shareUserId=<ALIPAY_SHARE_USER_ID>&partnerId=<ALIPAY_PARTNER_ID>&pikshemo=YES"));
        // CLEAR_TASK together with NEW_TASK clears any existing task of the target app, so the
        // user lands on the requested page rather than wherever the app was left.
        intent_alipay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent_alipay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent_alipay.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent_alipay.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notifyAgent2();
        ActivityLauncher.startActivitySafely(appContext, intent_alipay);
        saveDefaultApp(boardingCodeKey, "com.eg.android.AlipayGphone");
        String opentips = appContext.getString(R.string.setting_command_open_tips);
        EventDispatcher.getInstance().requestNlg(opentips, true);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
        EventDispatcher.getInstance().onRespone("success");
    }

    /**
     * Uses the app's BIZSHORTCUT action with the scanner shortcut extra. The flags, the
     * notifyAgent2-then-start order and the reply match the other launch helpers.
     */
    private void wechatScan() {
        Intent intent = new Intent("com.tencent.mm.action.BIZSHORTCUT");
        intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notifyAgent2();
        ActivityLauncher.startActivitySafely(appContext, intent);
        saveDefaultApp(scanKey, "com.tencent.mm");
        String opentips = appContext.getString(R.string.setting_command_open_tips);
        EventDispatcher.getInstance().requestNlg(opentips, true);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
        EventDispatcher.getInstance().onRespone("success");

    }

    /**
     * Starts QuickPayService in the quickpay package instead of launching the payment app. The
     * boolean result tells whether that package is installed, and callers ignore it. A missing
     * package shows the failure tip and reports err_intent_start_failure, while alipayPayment
     * reports system_other in the same case.
     */
    private boolean wechatPayment() {
        String packageName = "com.vivo.quickpay";
        boolean isPackageInstalled = ExecutorStatus.getInstance().isPackageInstalled(packageName);
        LogUtils2.info("SwitchHandler", "startWeChatPayment: " + isPackageInstalled);
        if (isPackageInstalled) {
            ComponentName startComponent = new ComponentName(packageName, "com.vivo.quickpay.fingerkey.QuickPayService");
            Intent intent = new Intent();
            intent.putExtra("actionName", "startServiceWithFunctionId");
            // Apart from the saved package and the failure reason, the functionId value is the
            // only difference from alipayPayment, which sends "-5".
            intent.putExtra("functionId", "-10");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setComponent(startComponent);
            notifyAgent2();

            // isForegroundServiceSupported chooses between the foreground and the plain service
            // start. Both use the same intent.
            if(ActivityFlagUtil.isForegroundServiceSupported()){
                ActivityLauncher.startForegroundServiceSafely(appContext, intent);
            }else{
                ActivityLauncher.startServiceSafely(appContext, intent);
            }

            saveDefaultApp(moneyKey, "com.tencent.mm");
            EventDispatcher.getInstance().requestNlg(appContext.getString(R.string.setting_command_open_tips), true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
            EventDispatcher.getInstance().onRespone("success");
            return true;
        } else {
            EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_fail_tips));
            EventDispatcher.getInstance().onResponseForFailure("err_intent_start_failure");
            return false;
        }
    }

    /**
     * Opens the scanner through an alipays deep link and records the alipayPackage app as default
     * for the scan key.
     */
    private void alipayScan() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("alipays://platformapi/startApp?appId=10000007"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notifyAgent2();
        ActivityLauncher.startActivitySafely(appContext, intent);
        saveDefaultApp(scanKey, "com.eg.android.AlipayGphone");
        String opentips = appContext.getString(R.string.setting_command_open_tips);
        EventDispatcher.getInstance().requestNlg(opentips, true);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
        EventDispatcher.getInstance().onRespone("success");
    }

    /**
     * Same service intent as wechatPayment except functionId "-5", and it saves the alipayPackage
     * app under the money key.
     */
    private boolean alipayPayment() {
        String packageName = "com.vivo.quickpay";
        boolean isPackageInstalled = ExecutorStatus.getInstance().isPackageInstalled(packageName);
        if (isPackageInstalled) {
            ComponentName startComponent = new ComponentName(packageName, "com.vivo.quickpay.fingerkey.QuickPayService");
            Intent intent = new Intent();
            intent.putExtra("actionName", "startServiceWithFunctionId");
            intent.putExtra("functionId", "-5");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setComponent(startComponent);
            notifyAgent2();
            if(ActivityFlagUtil.isForegroundServiceSupported()){
                ActivityLauncher.startForegroundServiceSafely(appContext, intent);
            }else{
                ActivityLauncher.startServiceSafely(appContext, intent);
            }
            saveDefaultApp(moneyKey, "com.eg.android.AlipayGphone");
            EventDispatcher.getInstance().requestNlg(appContext.getString(R.string.setting_command_open_tips), true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
            EventDispatcher.getInstance().onRespone("success");
            return true;
        } else {
            EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_fail_tips));
            EventDispatcher.getInstance().onResponseForFailure("system_other");
            return false;
        }
    }

    /**
     * Sends the same functionId "-10" as wechatPayment. Only the key it saves under,
     * receive_money, differs.
     */
    private boolean wechatReceiveMoney() {
        String packageName = "com.vivo.quickpay";
        boolean isPackageInstalled = ExecutorStatus.getInstance().isPackageInstalled(packageName);
        LogUtils2.info("SwitchHandler", "startWeChatPayment: " + isPackageInstalled);
        if (isPackageInstalled) {
            ComponentName startComponent = new ComponentName(packageName, "com.vivo.quickpay.fingerkey.QuickPayService");
            Intent intent = new Intent();
            intent.putExtra("actionName", "startServiceWithFunctionId");
            intent.putExtra("functionId", "-10");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setComponent(startComponent);
            notifyAgent2();
            if(ActivityFlagUtil.isForegroundServiceSupported()){
                ActivityLauncher.startForegroundServiceSafely(appContext, intent);
            }else{
                ActivityLauncher.startServiceSafely(appContext, intent);
            }
            saveDefaultApp(receiveMoneyKey, "com.tencent.mm");
            EventDispatcher.getInstance().requestNlg(appContext.getString(R.string.setting_command_open_tips), true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
            EventDispatcher.getInstance().onRespone("success");
            return true;
        } else {
            EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_fail_tips));
            EventDispatcher.getInstance().onResponseForFailure("err_intent_start_failure");
            return false;
        }
    }


    /**
     * This and the next three deep-link helpers differ only in the appId inside the URI and in the
     * preference key they save under.
     */
    private void alipayReceiveMoney() {
        Intent intent_alipay = new Intent();
        intent_alipay.setData(Uri.parse("alipays://platformapi/startapp?appId=20000123&chInfo=<ALIPAY_PARTNER_ID>&sceneCode=KF_CHANGSHANG&shareUserId=<ALIPAY_SHARE_USER_ID>&partnerId=<ALIPAY_PARTNER_ID>&pikshemo=YES"));
        intent_alipay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent_alipay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent_alipay.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent_alipay.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notifyAgent2();
        ActivityLauncher.startActivitySafely(appContext, intent_alipay);
        saveDefaultApp(receiveMoneyKey, "com.eg.android.AlipayGphone");

        String opentips = appContext.getString(R.string.setting_command_open_tips);
        EventDispatcher.getInstance().requestNlg(opentips, true);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
        EventDispatcher.getInstance().onRespone("success");
    }

    /**
     * Saves the alipayPackage app under the remaining key after starting the deep link.
     */
    private void alipayRemaining() {
        Intent intent_alipay = new Intent();
        intent_alipay.setData(Uri.parse("alipays://platformapi/startapp?appId=20000019&chInfo=<ALIPAY_PARTNER_ID>&sceneCode=KF_CHANGSHANG&shareUserId=<ALIPAY_SHARE_USER_ID>&partnerId=<ALIPAY_PARTNER_ID>&pikshemo=YES"));
        intent_alipay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent_alipay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent_alipay.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent_alipay.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notifyAgent2();
        ActivityLauncher.startActivitySafely(appContext, intent_alipay);
        saveDefaultApp(remainingKey, "com.eg.android.AlipayGphone");
        EventDispatcher.getInstance().requestNlg(appContext.getString(R.string.setting_command_open_tips), true);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
        EventDispatcher.getInstance().onRespone("success");
    }

    /**
     * Saves the alipayPackage app under the bill key after starting the deep link.
     */
    private void alipayBill() {
        Intent intent_alipay = new Intent();
        intent_alipay.setData(Uri.parse("alipays://platformapi/startapp?appId=20000003&chInfo=<ALIPAY_PARTNER_ID>&sceneCode=KF_CHANGSHANG&shareUserId=<ALIPAY_SHARE_USER_ID>&partnerId=<ALIPAY_PARTNER_ID>&pikshemo=YES"));
        intent_alipay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent_alipay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent_alipay.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent_alipay.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notifyAgent2();
        ActivityLauncher.startActivitySafely(appContext, intent_alipay);
        saveDefaultApp(billKey, "com.eg.android.AlipayGphone");
        EventDispatcher.getInstance().requestNlg(appContext.getString(R.string.setting_command_open_tips), true);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
        EventDispatcher.getInstance().onRespone("success");
    }

    /**
     * Saves the alipayPackage app under the card_bag key after starting the deep link.
     */
    private void alipayCardBag() {
        Intent intent_alipay = new Intent();
        intent_alipay.setData(Uri.parse("alipays://platformapi/startapp?appId=20000021&chInfo=<ALIPAY_PARTNER_ID>&sceneCode=KF_CHANGSHANG&shareUserId=<ALIPAY_SHARE_USER_ID>&partnerId=<ALIPAY_PARTNER_ID>&pikshemo=YES"));
        intent_alipay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent_alipay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent_alipay.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent_alipay.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notifyAgent2();
        ActivityLauncher.startActivitySafely(appContext, intent_alipay);
        saveDefaultApp(cardBagKey, "com.eg.android.AlipayGphone");
        EventDispatcher.getInstance().requestNlg(appContext.getString(R.string.setting_command_open_tips), true);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
        EventDispatcher.getInstance().onRespone("success");
    }

    /**
     * Writes a default only when both apps are enabled, the one situation where the choice card
     * would otherwise appear. With a single enabled app nothing is written, and any earlier stored
     * value stays. apply saves the value to disk asynchronously.
     */
    private void saveDefaultApp(String type, String mPackage) {
        LogUtils2.debug("SwitchHandler", "defaluttype = " + type + ";mPackage = " + mPackage);
        boolean hasWechat = ExecutorStatus.isApplicationEnabled(appContext, "com.tencent.mm");
        boolean hasAlipay = ExecutorStatus.isApplicationEnabled(appContext, "com.eg.android.AlipayGphone");
        if (hasWechat && hasAlipay) {
            settingsPrefs = appContext.getSharedPreferences(settingsActionInfoName, Context.MODE_PRIVATE);
            if (settingsPrefs != null) {
                SharedPreferences.Editor editor = settingsPrefs.edit();
                editor.putString(type, mPackage);
                editor.apply();
            }
        }
    }

    /**
     * Wraps the text, the switch type code and the state in SettingsSwitchCardData and asks
     * EventDispatcher to show it. No reply is sent here, so callers still call onRespone.
     */
    public void requestSettingsSwitchCard(String nlgText, int type, boolean isOpen) {
        SettingsSwitchCardData cardData = new SettingsSwitchCardData(nlgText, type, isOpen);
        EventDispatcher.getInstance().requestCardView(cardData);
    }

    /**
     * Reads only the top task through getRunningTasks(1). Any exception, including an empty task
     * list or a null manager, yields false. This check matches a substring of the class name, and
     * the other top-page checks compare the name exactly.
     */
    private boolean isWechatMiniAppTop() {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            ActivityManager.RunningTaskInfo runningActivity = am.getRunningTasks(1).get(0);
            if (runningActivity.topActivity.getClassName().contains("com.tencent.mm.plugin.appbrand.ui.AppBrandUI")) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils2.error("SwitchHandler", "isWhechatScan e = " + e);
            return false;
        }
    }

    /**
     * Exact match on the scanner activity. The off paths use it to force-stop the wechatPackage
     * app only while that page is on top.
     */
    private boolean isWechatScanTop() {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            ActivityManager.RunningTaskInfo runningActivity = am.getRunningTasks(1).get(0);
            if (runningActivity.topActivity.getClassName().equals("com.tencent.mm.plugin.scanner.ui.BaseScanUI")) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils2.error("SwitchHandler", "isWhechatScan e = " + e);
            return false;
        }
    }

    /**
     * Exact match on the offline wallet page, which the money and receive_money off paths both
     * rely on.
     */
    private boolean isWechatWalletTop() {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            ActivityManager.RunningTaskInfo runningActivity = am.getRunningTasks(1).get(0);
            if ("com.tencent.mm.plugin.offline.ui.WalletOfflineCoinPurseUI".equals(runningActivity.topActivity.getClassName())) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils2.error("SwitchHandler", "isWhechatPay e = " + e);
            return false;
        }
    }

    /**
     * Exact match on the capture activity of the alipayPackage app, checked by the alipay_scan off
     * path and the app-neutral off path.
     */
    private boolean isAlipayScanTop() {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            ActivityManager.RunningTaskInfo runningActivity = am.getRunningTasks(1).get(0);
            if ("com.alipay.mobile.scan.as.main.MainCaptureActivity".equals(runningActivity.topActivity.getClassName())) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils2.error("SwitchHandler", "isApliyScan e = " + e);
            return false;
        }
    }

    /**
     * Exact match on the on-site pay page of the alipayPackage app.
     */
    private boolean isAlipayPayTop() {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            ActivityManager.RunningTaskInfo runningActivity = am.getRunningTasks(1).get(0);
            if ("com.alipay.mobile.onsitepay9.payer.OspTabHostActivity".equals(runningActivity.topActivity.getClassName())) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils2.error("SwitchHandler", "isApliyPay e = " + e);
            return false;
        }
    }

    /**
     * Exact match on the payee QR page of the alipayPackage app.
     */
    private boolean isAlipayReceiveTop() {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            ActivityManager.RunningTaskInfo runningActivity = am.getRunningTasks(1).get(0);
            if ("com.alipay.mobile.payee.ui.PayeeQRNewActivity".equals(runningActivity.topActivity.getClassName())) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils2.error("SwitchHandler", "isApliyReceiveMoney e = " + e);
            return false;
        }
    }

    /**
     * Exact match on a general-purpose container activity. Any page the app shows in that
     * container counts as the remaining page.
     */
    private boolean isAlipayRemainingTop() {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            ActivityManager.RunningTaskInfo runningActivity = am.getRunningTasks(1).get(0);
            if ("com.alipay.mobile.nebulax.integration.mpaas.activity.NebulaActivity".equals(runningActivity.topActivity.getClassName())) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils2.error("SwitchHandler", "isApliyRemainingAmount e = " + e);
            return false;
        }
    }

    /**
     * Exact match on the bill list page of the alipayPackage app.
     */
    private boolean isAlipayBillTop() {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            ActivityManager.RunningTaskInfo runningActivity = am.getRunningTasks(1).get(0);
            if ("com.alipay.mobile.bill.list.ui.BillMainListActivity".equals(runningActivity.topActivity.getClassName())) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils2.error("SwitchHandler", "isApliyBill e = " + e);
            return false;
        }
    }

    /**
     * Exact match on the card bag page of the alipayPackage app.
     */
    private boolean isAlipayCardBagTop() {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            ActivityManager.RunningTaskInfo runningActivity = am.getRunningTasks(1).get(0);
            if ("com.alipay.mobile.alipassapp.alkb.kb.ALPMainActivity".equals(runningActivity.topActivity.getClassName())) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils2.error("SwitchHandler", "isApliyCardBag e = " + e);
            return false;
        }

    }

    /**
     * The reply for this path is sent from onServiceConnected. A failed bind is logged and gets a
     * failure reply here.
     */
    private void bindMultiWindowService() {
        LogUtils2.info("SwitchHandler", "handleBindServices");
        Intent intent = new Intent();
        intent.setAction("com.vivo.smartmultiwindow.util_recent");
        intent.setPackage("com.vivo.smartmultiwindow");
        // bound stays false when bindService throws, so an exception is handled exactly like a
        // refused bind.
        boolean bound = false;
        try {
            bound = appContext.bindService(intent, multiWindowConnection,
                    Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            LogUtils2.error("SwitchHandler", "bindService error" + e);
        }
        // The connection is released before the failure reply, so the next request starts a fresh
        // bind.
        if (!bound) {
            unbindMultiWindowService();
            EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_fail_tips));
            EventDispatcher.getInstance().onResponseForFailure("system_other");
        }
    }

    /**
     * Goes through the ActivityLauncher wrapper, which is also used on the failed-bind path where
     * the connection may never have been bound.
     */
    private void unbindMultiWindowService() {
        ActivityLauncher.unbindServiceSafely(appContext, multiWindowConnection);
    }

    /**
     * Sleeps 500 ms on the calling thread and then re-reads isMultiWindow. In multi-window it
     * speaks nlgText and dismisses the float window. Otherwise it opens the multi-window
     * recommendation page and shows open_mulitiapp_tips, or setting_package_nosupport_multiple
     * when that page cannot be started. The reply is success on both branches.
     */
    private void waitAndNotifyMultiWindow() {
        try {
            // An interrupted sleep is logged, and the state check still runs right away.
            Thread.sleep(500);
        } catch (Exception e) {
            LogUtils2.error("SwitchHandler", "", e);
        }
        if (SpecialStateBaseUtil.isMultiWindow()) {
            EventDispatcher.getInstance().requestNlg(nlgText, true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, DisplayManager.getInstance().isCarDisplayConnected());
            EventDispatcher.getInstance().onRespone("success");
        } else {
            // The page is opened by explicit component with NEW_TASK, and its start result picks
            // the text to display.
            Intent intent=new Intent();
            intent.setComponent(new ComponentName("com.vivo.smartmultiwindow","com.vivo.smartmultiwindow.activities." +
                    "aboutSetting.AboutRecommendMain"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            boolean statusSucess = ActivityLauncher.startActivitySafely(appContext,intent);
            if(statusSucess){
                EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.open_mulitiapp_tips));
            }else{
                EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_package_nosupport_multiple));
            }
            EventDispatcher.getInstance().onRespone("success");
        }
    }



}
