/*
 * Answers an incoming call by voice. For an assisted request ('assist' equal to '1'),
 * executeCommand first checks that smart answer is supported and switched on, and fails with a
 * message if not. It then uses wired and Bluetooth headset state to decide whether to ask for the
 * speaker, tells SpeechManager the call is off-hook, and sends the command. handleEvent finishes a
 * successful answer and notifies a connected car display; other results go to the base class.
 * supportsItem requires phone-state and contacts permissions before any of this runs.
 */
package com.vivo.agent.executor.call;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.AudioHelper;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aivoice.sdk.SystemAppResponseEvent;

import java.util.List;

class PhoneAnswerActor extends PhoneBaseActor {

    public PhoneAnswerActor(String key) {
        super(key);
    }

    @Override
    protected void executeCommand() {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean isWiredHeadsetOn = mAudioManager.isWiredHeadsetOn();
        // Each rejected assisted request reports 'system_low_version' or 'switch_is_off', then
        // clears currentCommand and backupCommand before returning.
        if (TextUtils.equals("1", currentCommand.getSlot("assist"))) {
            if (!isSmartAnswerSupported(context)) {
                EventDispatcher.getInstance().requestDisplay(context.getString(R.string.assist_answer_not_supported));
                EventDispatcher.getInstance().onResponseForFailure("system_low_version");
                currentCommand = null;
                backupCommand = null;
                return;
            }
            if (!isSmartAnswerEnabled(context)) {
                EventDispatcher.getInstance().requestDisplay(context.getString(R.string.assist_answer_switch_off));
                EventDispatcher.getInstance().onResponseForFailure("switch_is_off");
                currentCommand = null;
                backupCommand = null;
                return;
            }
        }
        boolean isBtHeadsetOn = false;
        // Bluetooth state is read only with the connect permission; without it, no Bluetooth
        // headset is assumed. A headset counts as on only when the adapter's connection state and
        // the HEADSET profile state are both STATE_CONNECTED.
        if (PermissionRequester.hasBluetoothConnectPermission()) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            int connectionState = bluetoothAdapter.getConnectionState();
            int headsetState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            isBtHeadsetOn = connectionState == BluetoothProfile.STATE_CONNECTED && headsetState == BluetoothProfile.STATE_CONNECTED;
        } else {
            LogUtils2.warn("PhoneAnswerActor", "no bt connect permission!");
        }
        // Without any headset, answer through the speaker
        if (!isWiredHeadsetOn && !isBtHeadsetOn && waitingForService) {
            currentCommand.setSlot("speaker", "1");
        }
        // The speech side learns the call is off-hook before the answer command is sent.
        SpeechManager.getInstance().onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "");
        sendCommand(currentCommand);
    }

    /**
     * 当前系统是否支持智能接听
     */
    private boolean isSmartAnswerSupported(Context context) {
        // Support is true only when the property equals '1'. A missing property defaults to '-1',
        // and a null context also gives false.
        return context != null && "1".equals(SystemProperties.get("persist.radio.vivo.smartanswer", "-1"));
    }

    /**
     * 开关状态
     */
    private boolean isSmartAnswerEnabled(Context context) {
        if (!isSmartAnswerSupported(context)) {
            return false;
        }
        // The switch defaults to 1, so on a supporting system a missing setting counts as enabled.
        return Settings.Global.getInt(context.getContentResolver(), "smart_answer_key", 1) == 1;
    }

    @Override
    protected void handleEvent(SystemAppResponseEvent event) {
        String res = event.getRes();
        String content = currentCommand.getContent();
        if (TextUtils.equals(res, "success")) {
            // Assisted answers skip the spoken NLG. Both kinds hide the float window with a delay
            // argument of 0, report success and clear the command state.
            if (!TextUtils.equals("1", currentCommand.getSlot("assist"))) {
                EventDispatcher.getInstance().requestNlg(content, true);
            }
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
            EventDispatcher.getInstance().onRespone(res);
            currentCommand = null;
            backupCommand = null;
            // A connected car display is also told the call is now off-hook.
            if (DisplayManager.getInstance().isCarDisplayConnected()) {
                DisplayManager.getInstance().notifyJoviCallStatus(TelephonyManager.CALL_STATE_OFFHOOK);
            }
        } else {
            super.handleEvent(event);
        }
    }

    @Override
    public boolean supportsItem(LocalSceneItem item) {
        boolean hasPhoneStatePerm = PermissionRequester.hasPhoneStatePermission();
        boolean hasContactsPerm = PermissionRequester.hasContactsPermission();
        if (hasPhoneStatePerm && hasContactsPerm) {
            return super.supportsItem(item);
        }
        // Only the missing permissions are requested, with code 112, and the item is declined.
        // privacyPermissionCallback receives the outcome.
        boolean phoneStateNeeded = !hasPhoneStatePerm;
        boolean contactsNeeded = !hasContactsPerm;
        List<String> permissions = getRequiredPermissions(
                phoneStateNeeded,
                contactsNeeded,
                false, false
        );
        Context context = AgentApplication.getContext();
        boolean lockedAndRinging = SpecialStateBaseUtil.checkLockScreen(context)
                && AudioHelper.isPhoneRinging(context);
        // On a locked screen with the phone ringing, the request carries a rationale text and
        // three extra boolean options. Otherwise it is made without a rationale.
        if (lockedAndRinging) {
            String rationale = context.getString(R.string.privacy_phone_state_lock_ringing);
            PermissionRequester.requestPermission(
                    permissions.toArray(new String[permissions.size()]),
                    112,
                    rationale,
                    true, false, true,
                    privacyPermissionCallback
            );
        } else {
            String[] permissionsArr = permissions.toArray(new String[permissions.size()]);
            PermissionRequester.requestPermission(permissionsArr,
                    112,
                    null, privacyPermissionCallback);
        }
        return false;
    }
}
