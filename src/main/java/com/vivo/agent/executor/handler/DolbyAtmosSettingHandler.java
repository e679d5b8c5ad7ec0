/*
 * Answers a Dolby audio effect command by asking the audio effect app for its current and
 * available effects, then switching effect, showing the Dolby panel or reporting an error.
 * handleCommand stores the requested effect name in dolbyType and calls requestDolbyState. That
 * method registers effectReceiver, broadcasts a state query and blocks on lock for up to five
 * seconds. The waiting thread and effectReceiver share received under lock, so just one of them
 * produces the response: the receiver dispatches the result of the reply, or the waiting thread
 * reports no_support on timeout.
 */
package com.vivo.agent.executor.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.bluetooth.BluetoothTwsManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 类名称：DolbyAtmosSettingHandler
 * 类用途：杜比音效设置处理器
 */
public class DolbyAtmosSettingHandler extends AbsSettingHandler {

    /**
     * Monitor the requesting thread waits on and effectReceiver notifies; it also guards received.
     */
    private final Object lock = new Object();
    /**
     * True once the current request has been answered, by a reply or by the timeout; reset to
     * false at the start of requestDolbyState.
     */
    private boolean received = false;
    /**
     * Effect name asked for in the command; when empty or null, effectReceiver shows the selection
     * panel instead of switching.
     */
    private String dolbyType = null;

    public DolbyAtmosSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(final String command) {
        IntentCommand intentCommand = new Gson().fromJson(command, IntentCommand.class);
        intentCommand.getNlg();
        Map<String, String> payload = intentCommand.getPayload();
        if (payload != null) {
            dolbyType = payload.get("dolby_voice_type");
            LogUtils2.d("DolbyAudioHandler","dolby_voice_type " +
                    dolbyType);
        }
        requestDolbyState();
    }

    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {

    }

    private void requestDolbyState() {
        LogUtils2.d("DolbyAudioHandler","getAudioMessage");
        // Reset before registering so that a reply to this request is not treated as one already
        // handled.
        received = false;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vivo.action.DOLBY_AUDIO_CURRENT_EFFECT");
        ActivityLauncher.registerReceiverWithFlags(
                appContext, effectReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        Intent intent = new Intent();
        // Asks the effect app to include the comma-separated list of all effect names, which
        // effectReceiver needs to turn dolbyType into an index.
        intent.putExtra("needAllDolbyEffectName", true);
        intent.setAction("com.vivo.action.DOLBY_AUDIO_STATE");
        intent.setPackage("com.vivo.audiofx");
        LogUtils2.d("DolbyAudioHandler","sendBroadcast " + received);
        ActivityLauncher.sendBroadcastSafely(appContext, intent);
        // 等待音效应用回传当前音效，最多5秒
        boolean timedOut;
        synchronized (lock) {
            try {
                // Waits at most 5000 ms; notifyAll from effectReceiver ends the wait early. An
                // interrupt also ends it and counts as a timeout unless a reply already set
                // received.
                lock.wait(5 * 1000);
            } catch (InterruptedException e) {
                LogUtils2.e("DolbyAudioHandler", "", e);
            }
            timedOut = !received;
            // Marks this request as answered so that a reply arriving later is ignored.
            received = true;
        }
        try {
            // The receiver is removed after both a reply and a timeout; IllegalArgumentException,
            // thrown when it is not registered, is only logged.
            appContext.unregisterReceiver(effectReceiver);
        } catch (IllegalArgumentException e) {
            LogUtils2.e("DolbyAudioHandler", "", e);
        }
        if (timedOut) {
            LogUtils2.d("DolbyAudioHandler","get Dolby out time");
            EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.msg_scene_error));
            EventDispatcher.getInstance().onResponseForFailure("no_support");
        }
    }

    /**
     * Handles the effect app's reply: "-1" as current effect means no support, an empty current
     * effect is taken as the intelligence effect, and dolbyType is then compared first with the
     * current effect and then with the list of all effects.
     */
    private BroadcastReceiver effectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils2.d("DolbyAudioHandler","get back:  " + received);
            if (!received) {
                // Checked and set under the lock, so only one of this reply and the timeout
                // decides the result.
                synchronized (lock) {
                    if (received) {
                        return;
                    }
                    received = true;
                    LogUtils2.d("DolbyAudioHandler","notifyAll: ");
                    lock.notifyAll();
                }
                String allDolbyEffectName = intent.getStringExtra(
                        "allDolbyEffectName");
                String currentDolbyEfft = intent.getStringExtra(
                        "currentDolbyEfft");
                LogUtils2.d("DolbyAudioHandler","allDolbyEffectName: " +
                        allDolbyEffectName);
                LogUtils2.d("DolbyAudioHandler","currentDolbyEfft: " +
                        currentDolbyEfft);
                if ("-1".equals(currentDolbyEfft)) {
                    EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.msg_scene_error));
                    EventDispatcher.getInstance().onResponseForFailure("no_support");
                    return;
                }
                if (TextUtils.isEmpty(currentDolbyEfft)) {
                    currentDolbyEfft = appContext.getString(R.string.setting_dolby_intelligence);
                }
                if (TextUtils.isEmpty(dolbyType)){
                    showDolbyPanel(appContext.getString(R.string.setting_dolby_vision_select));
                } else if (currentDolbyEfft.equals(dolbyType)){
                    EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_dolby_audio_dupli, currentDolbyEfft));
                    EventDispatcher.getInstance().onRespone("success");
                } else if (allDolbyEffectName != null){
                    // Example: allDolbyEffectName "A,B,C" with dolbyType "B" gives index 1, which
                    // is sent back as enableDolbyIndex; split keeps the reply's order, so the
                    // index matches the app's own list.
                    List<String> allDolbyEfftNames = Arrays.asList(allDolbyEffectName.split(","));
                    if (allDolbyEfftNames.contains(dolbyType)){
                        int matchType = allDolbyEfftNames.indexOf(dolbyType);
                        LogUtils2.d("DolbyAudioHandler", "match type: "+matchType);
                        applyDolbyEffect(matchType, dolbyType);
                    }else {
                        showDolbyPanel(appContext.getString(R.string.setting_dolby_vision_no));
                    }
                } else {
                    // Reached when the reply has no effect list, so the requested name cannot be
                    // mapped to an index.
                    EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.msg_scene_error));
                    EventDispatcher.getInstance().onResponseForFailure("ask_data_error");
                }
            }
        }
    };

    /**
     * Chooses the output device code: 1 for a ready Bluetooth headset, 0 for a wired headset, 2
     * otherwise; Bluetooth is checked first, so it wins when both are connected. The index and
     * device code go to the effect app, and success is reported without waiting for any
     * confirmation.
     */
    private void applyDolbyEffect(int index, String effectName) {
        int device = 0;
        if (BluetoothTwsManager.initHandler().isHeadsetReady()) {
            device = 1;
        } else if (isWiredHeadsetOn2()) {
            device = 0;
        } else {
            device = 2;
        }
        Intent intent = new Intent();
        intent.putExtra("enableDolbyIndex", index);
        intent.putExtra("phoneType", device);
        intent.setPackage("com.vivo.audiofx");
        intent.setAction("com.vivo.action.DOLBY_AUDIO_CONTROL");
        ActivityLauncher.sendBroadcastSafely(appContext, intent);
        LogUtils2.d("DolbyAudioHandler","extras " + intent.getExtras().toString());
        EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_dolby_audio_set, effectName));
        EventDispatcher.getInstance().onRespone("success");
    }

    private boolean isWiredHeadsetOn2() {
        AudioManager audioManager = (AudioManager) appContext
                .getSystemService(Context.AUDIO_SERVICE);
        boolean isWiredHeadsetOn = audioManager.isWiredHeadsetOn();
        LogUtils2.d("DolbyAudioHandler","WiredHeadsetOn " + isWiredHeadsetOn);
        return isWiredHeadsetOn;
    }

    /**
     * Does not open the panel directly; the panel intent and msg are wrapped in a payload and
     * handed to PayloadSender.
     */
    private void showDolbyPanel(String msg) {
        Intent intent = new Intent();
        intent.setAction("bbk.media.action.DISPLAY_AUDIO_DOLBY_CONTROL_PANEL");
        VivoPayload payload = (VivoPayload) PayloadBuilder.buildIntentOpen(intent, msg);
        PayloadSender.dispatch(payload);
    }

}
